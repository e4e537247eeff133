package com.lge.aip.engine.hybridtwd;

import com.google.gson.annotations.SerializedName;

/**
 * The asr_config that buildAsrConfig writes for the speech engine, under the names it reads.
 */
class AsrConfig {
    int epdSkipBytes;
    String language;
    String triggerWord;
    String serverIp;
    String serverPort;
    String applicationName;
    String deviceId;
    String customKey;
    @SerializedName("enablePcmDump")
    boolean enableServerPcmDump;
    String modelName;
    String encryptionKey;
}
