/*
 * Lets an engine accept one or more models as raw byte arrays.
 */
package com.lge.aip.engine.base;

public interface ModelInjectable {
  int injectModels(byte[]... models);
}
