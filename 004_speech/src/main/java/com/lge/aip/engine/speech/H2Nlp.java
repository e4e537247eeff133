/*
 * Plain holder of NLP settings: two flags, a version, and data.
 */
package com.lge.aip.engine.speech;

public class H2Nlp {
    public H2Nlp() {
    }

    public boolean support = false;
    public boolean verbose = false;
    public int version = 1;
    public String data;
}
