/*
 * Exposes single-channel microphone audio as a raw byte array.
 */
package com.lge.aip.engine.base;

public interface MonoAudioInputData {
  byte[] getMonoMicData();
}
