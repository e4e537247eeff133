package com.lge.aip.engine.base;

/**
 * LGE AI Engine's result interface.
 *
 */
public interface IEngineResult {

}
