/*
 * Re-exports result-bundle keys from Settings under the same string values, making two of them
 * public and the rest package-private, so either name reads the same bundle entry.
 */
package com.lge.aip.engine.speech;

import com.lge.aip.engine.speech.config.Settings;

public class ResultBundleKey {
    public static final String RESULT_STRING = Settings.RESULT_STRING;
    public static final String RESULT_BOOLEAN = Settings.RESULT_BOOLEAN;
    static final String CONFIDENCE_SCORE_INTEGER = Settings.CONFIDENCE_SCORE_INTEGER;
    static final String GENDER_STRING = Settings.GENDER_STRING;
    static final String RECOGNITION_MODE = Settings.RECOGNITION_MODE;
    static final String PITCH_DOUBLE = Settings.PITCH_DOUBLE;
}
