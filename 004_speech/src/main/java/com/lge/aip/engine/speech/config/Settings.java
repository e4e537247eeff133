/*
 * Holds only constants. The first group names intent extras, and the second names keys for reading
 * result bundles, several of them deprecated and mirrored by ResultBundleKey. The STRING, INTEGER
 * or similar word inside each constant name is the only record here of the type its value is meant
 * to carry.
 */
package com.lge.aip.engine.speech.config;

/**
 * Keys for speech engine intent extras and result bundles.
 */
public class Settings {
    //*********** TOP-LEVEL INTENT ELEMENTS *******************************************//
    public final static String EXTRA_STRING_LOCALE = "com.lge.speech.extra.LOCALE";
    /**
     * Each extra's value is the shared prefix plus the constant name without EXTRA_ and its type
     * word; EXTRA_INTEGER_MAX_PAUSE_MSEC, for example, becomes
     * com.lge.speech.extra.MAX_PAUSE_MSEC.
     */
    public final static String EXTRA_STRING_RECOGNITION_MODE = "com.lge.speech.extra.RECOGNITION_MODE";
    public final static String EXTRA_STRING_RESPONSE_MODE = "com.lge.speech.extra.RESPONSE_MODE";
    public final static String EXTRA_STRING_APP_NAME = "com.lge.speech.extra.APP_NAME";
    public final static String EXTRA_STRING_CUSTOM_KEY = "com.lge.speech.extra.CUSTOM_KEY";
    public final static String EXTRA_INTEGER_MAX_PAUSE_MSEC = "com.lge.speech.extra.MAX_PAUSE_MSEC";
    public final static String EXTRA_STRING_USER_DATA = "com.lge.speech.extra.USER_DATA";
    public final static String EXTRA_INTEGER_ADJ_GAIN = "com.lge.speech.extra.ADJ_GAIN";
    public final static String EXTRA_STRING_USER_DATA_NLP = "com.lge.speech.extra.USER_DATA_NLP";
    public final static String EXTRA_STRING_ENABLE_NLP_MODE = "com.lge.speech.extra.ENABLE_NLP_MODE";
    public final static String EXTRA_STRING_GATE_WAY_MODE = "com.lge.speech.extra.GATE_WAY_MODE";
    public final static String EXTRA_STRING_SIMILARITY_THRESHOLD = "com.lge.speech.extra.SIMILARITY_THRESHOLD";    
    public final static String EXTRA_STRING_ASR_CONFIG_DATA = "com.lge.speech.extra.ASR_CONFIG_DATA";
    public final static String EXTRA_STRING_NLP_CONFIG_DATA = "com.lge.speech.extra.NLP_CONFIG_DATA";
    public final static String EXTRA_STRING_SYN_CONFIG_DATA = "com.lge.speech.extra.SYN_CONFIG_DATA";
    public final static String EXTRA_STRING_MODEL_NAME = "com.lge.speech.extra.MODEL_NAME";

    //*********** RETRIEVING DATA FROM RESULT BUNDLE *******************************************//

	@Deprecated
    public final static String RESULT_STRING = "resultString";

	/**
	 * The boolean result sits under the plain key "final", which does not echo the constant's
	 * name, so search by value when tracing it.
	 */
	@Deprecated
    public final static String RESULT_BOOLEAN = "final";

	@Deprecated
    public final static String CONFIDENCE_SCORE_INTEGER = "confidenceScoreInteger";

	@Deprecated
    public final static String PITCH_DOUBLE = "pitchDouble";

	@Deprecated
    public final static String GENDER_STRING = "genderString";

    /**
     * The keyword and SSL keys are not deprecated and have no copy in ResultBundleKey, so callers
     * read them from this class.
     */
    public final static String KEYWORD_STRING = "keywordString";
    public final static String KEYWORD_ID = "keywordId";
    public final static String KEYWORD_LENGTH = "keywordLength";
    public final static String KEYWORD_SSL = "keywordSSL";
    public final static String SSL_INTEGER = "SSLInteger";

	@Deprecated
    public final static String RECOGNITION_MODE = "recognitionMode";

    /**
     * The only mode value defined in this class.
     */
    public final static int MODE_ASR = 0;

}
