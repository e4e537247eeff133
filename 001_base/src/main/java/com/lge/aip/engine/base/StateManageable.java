package com.lge.aip.engine.base;

/**
 * Lets callers read an engine's current lifecycle state.
 */
public interface StateManageable {
  /**
   * Returns current engine's state.
   *
   * @return a current engine state.
   */
  AIEngineState getState();
}
