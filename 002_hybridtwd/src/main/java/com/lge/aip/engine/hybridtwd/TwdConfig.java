/*
 * Detection settings; the constructor turns PCM dumping and debug off with an empty dump path,
 * leaving numeric fields zero and other strings null.
 */
package com.lge.aip.engine.hybridtwd;

@SuppressWarnings("unused")
class TwdConfig {
    public boolean enablePcmDump;
    public String pcmDumpPath;
    public boolean enableDebug;
    public int sensitivity;
    public int weight;
    public float cm;
    public int noiseThreshold;
    public String language;
    public String netModelFile;
    public String amModelFile;
    public String triggerWord;

    TwdConfig() {
        this.enablePcmDump = false;
        this.enableDebug = false;
        this.pcmDumpPath = "";
    }
}
