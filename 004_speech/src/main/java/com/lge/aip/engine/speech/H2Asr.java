package com.lge.aip.engine.speech;

/**
 * The "asr" object of the HTTP/2 config.
 */
public class H2Asr {
    public boolean support = true;
    public boolean verbose = false;
    public int version = 1;
    public Data data;

    public static class Data {
        public String language;
    }
}
