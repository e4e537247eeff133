package com.lge.aip.engine.speech;

/**
 * The "asr_config" object of the socket protocol config. Defaults: complete mode, one channel,
 * everything else off or empty.
 */
class AsrConfig {
    String serverIp;
    String serverPort;
    String language;
    String engineType;
    String encryptionKey;
    String customKey;
    String applicationName;
    String asrRecognitionMode;
    String triggerWord;
    String pcmDumpPath;
    boolean enableCompleteMode = true;
    boolean enableTriggerWordReject;
    boolean enableTwdResult;
    boolean enablePcmDump;
    int epdSkipBytes;
    int channels = 1;
}
