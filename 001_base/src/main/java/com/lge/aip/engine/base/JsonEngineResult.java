package com.lge.aip.engine.base;

/**
 * JSON String Output Result class.
 */
public class JsonEngineResult implements IEngineResult {
    /**
     * This is null until setResult is called. The string is stored as given, with no JSON parsing
     * or validation.
     */
    protected String sResult;

    /**
     * Return JSON string Result.
     * @return : JSON String
     */
    public String getResult() {
        return sResult;
    }

    /**
     * Set JSON string result.
     * @param result : JSON string.
     */
    public void setResult(String result) {
        this.sResult = result;
    }
}
