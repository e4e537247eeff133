package com.lge.aip.engine.speech;

import android.content.Context;

/**
 * The public API to support Speech Recognition Engine.
 * This class Provide convenient APIs to access to Speech Recognition Engine.
 */
@Deprecated
public class AI_VRNLPEngineAPI extends AI_ASREngineAPI {

    /**
     * Deprecated alias that adds nothing to the AI_ASREngineAPI constructor.
     */
    public AI_VRNLPEngineAPI(Context context) {
        super(context);
    }
}
