/*
 * STAND-IN for the listener of the embedded trigger word engine (named in README.md).
 */
package com.lge.aip.engine.twd;

import com.lge.aip.engine.base.IEngineListener;

public interface AI_TWDEngineListener extends IEngineListener {
    /** A trigger word was found: its index, its length in 200-sample frames, and the word. */
    void onDetected(int id, int length, String keyword);

    void onError(int error, String errorText);
}
