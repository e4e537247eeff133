/*
 * Settings for a speech recognition session, built either around an H2Asr instance with HTTP/2
 * disabled or around an AsrConfig, which Gson maps from the asr_config key; opMode defaults to
 * ASRONLY.
 */
package com.lge.aip.engine.hybridtwd;

import com.google.gson.annotations.SerializedName;
import com.lge.aip.engine.speech.H2Asr;

class SpeechConfig {
    public boolean enableHttp2;
    public String serverIp;
    public int serverPort;
    public String serverPath;
    public String appName;
    public String deviceType;
    public String deviceID;
    public String userID;
    public String authToken;
    public String locale;
    public String customKey;
    public String recognitionMode;
    @SerializedName("asr_config")
    AsrConfig asrConfig;
    public H2Asr asr;
    public String opMode = "ASRONLY";

    SpeechConfig(H2Asr asr) {

        this.enableHttp2 = false;
        this.asr = asr;
    }

    SpeechConfig(AsrConfig asrConfig) {
        this.asrConfig = asrConfig;
    }
}
