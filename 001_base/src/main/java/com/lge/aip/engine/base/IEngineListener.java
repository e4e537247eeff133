package com.lge.aip.engine.base;

/**
 * LGE AI Engine's listener interface.
 */
public interface IEngineListener {


}
