/*
 * Carries one sentence, unchanged, from the caller to the client's getVoice through onProcess.
 */
package com.lge.aip.engine.servertts;

import com.lge.aip.engine.base.IEngineInputData;

public class STTSInput implements IEngineInputData {
    private final String sentence;

    public STTSInput(String string) {
        sentence = string;
    }

    public String getSentence() {
        return sentence;
    }
}
