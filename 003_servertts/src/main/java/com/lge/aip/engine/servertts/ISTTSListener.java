/*
 * Callback contract for the server TTS engine: audio chunks and errors come through
 * onBufferReceived, and client states 0 to 3 through onStateChanged.
 */
package com.lge.aip.engine.servertts;

import com.lge.aip.engine.base.IEngineListener;

public interface ISTTSListener extends IEngineListener {
    int AI_STTS_CB_INIT = 0;
    int AI_STTS_CB_PROCESS = 1;
    int AI_STTS_CB_DONE = 2;
    int AI_STTS_CB_ERROR = 3;

    void onBufferReceived(STTSResult result);

    void onStateChanged(int state);

}
