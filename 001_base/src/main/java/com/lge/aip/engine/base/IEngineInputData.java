package com.lge.aip.engine.base;

/**
 * LGE AI Engine's input data interface.
 */
public interface IEngineInputData {

}
