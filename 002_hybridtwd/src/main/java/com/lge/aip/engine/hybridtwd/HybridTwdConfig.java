/*
 * Holds the fields Gson fills from the engine's JSON config, with the nested embedded_config and
 * server_config objects mapped to their own classes through SerializedName.
 */
package com.lge.aip.engine.hybridtwd;

import com.google.gson.annotations.SerializedName;

/**
 * The engine's JSON config, as checkConfigValidation reads it.
 */
class HybridTwdConfig {
    String language;
    boolean enableHybrid;
    /**
     * These initial values stay when the JSON omits the key; the tests show configure answering
     * 112 for a bufferPollingCycle of 0 or -1.
     */
    int internalBufferLength = 60;
    int bufferPollingCycle = 10;
    @SerializedName("embedded_config")
    EmbeddedConfig embeddedConfig;
    @SerializedName("server_config")
    ServerConfig serverConfig;

    static class EmbeddedConfig {
        String triggerWord;
        int sensitivity;
        float cm;
        int weight;
        int noiseThreshold;
        String amModelFile;
        String netModelFile;
        boolean enablePcmDump;
        boolean enableDebug;
        String pcmDumpPath = "";
    }

    static class ServerConfig {
        boolean enableHttp2;
        String serverIp;
        String serverPort;
        String applicationName;
        String deviceId;
        String customKey;
        String encryptionKey;
        String modelName;
        boolean enableServerPcmDump;
    }
}
