package com.lge.aip.engine.speech;

import com.google.gson.annotations.SerializedName;

/**
 * The engine's JSON config: the HTTP/2 layout at the top level, the socket protocol in asr_config.
 */
class SpeechConfig {
    boolean enableHttp2;
    String serverIp;
    int serverPort;
    String voicePath;
    String controlPath;
    String appName;
    String customKey;
    String deviceID;
    String locale;
    String authTokenPath;
    boolean enablePcmDump;
    String pcmDumpPath;
    String opMode;
    /** Left out by getSpeechConfig's Gson; the raw config still carries it. */
    String userAgent;
    @SerializedName("asr_config")
    AsrConfig asrConfig;
    H2Asr asr;
    H2Nlp nlp;

    String getPort() {
        return String.valueOf(serverPort);
    }
}
