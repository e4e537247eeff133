/*
 * Engine callbacks for detections with score and phone string, errors with a message, and partial
 * or final results.
 */
package com.lge.aip.engine.hybridtwd;

import com.lge.aip.engine.base.IEngineListener;

public interface AI_HybridTWDEngineListener extends IEngineListener {

    void onDetected(int result, int score, String phone);

    void onError(int error, String message);

    void onResults(boolean is_final, String result);
}
