/*
 * Holds package-wide protocol constants and settings for the speech engine: request, response and
 * operation codes, the VR type selectors, and a few static values such as the server address,
 * device type, user and token strings, and PCM send timing and packet size. The class is
 * package-private and has no methods, so other code in the package reads these fields directly,
 * and the non-final ones act as shared global state that any caller in the package can overwrite.
 */
package com.lge.aip.engine.speech;

class DataManagerApp {
    /**
     * Not final, so it can be reassigned at run time; there is no volatile or synchronization, so
     * readers simply see whatever value was last stored.
     */
    public static String VR_IP = "asr-test-server.example:9999";
    public static String DEVICE_TYPE = "phone";
    /**
     * The first codes have responses 7 above their requests (0x00 to 0x07, 0x02 to 0x09, 0x03 to
     * 0x0A), while the later pairs differ by 1.
     */
    public static final int REQUEST_LGE_VR = 0x00;
    public static final int RESPONSE_LGE_VR = 0x07;
    public static final int OP_SPEAKER_RECOGNITION = 0x02;
    public static final int OP_SPEAKER_RECOGNITION_ACK = 0x09;
    public static final int OP_SPEAKER_REGISTER = 0x03;
    public static final int OP_SPEAKER_REGISTER_ACK = 0x0A;
    public static final int OP_PCM_DATA = 0x0E;
    public static final int OP_PCM_DATA_ACK = 0x0F;
    public static final int OP_PCM_EOF = 0x10;
    public static final int OP_PCM_EOF_ACK = 0x11;
    public static final int OP_RESULT_TEXT = 0x12;
    public static final int OP_RESULT_TEXT_ACK = 0x13;

    public static final int REQUEST_LGE_VR_FIONA = 20;
    public static final int RESPONSE_LGE_VR_FIONA = 21;

    public static final int REQUEST_LGE_VR_MICHAEL = 22;
    public static final int RESPONSE_LGE_VR_MICHAEL = 23;
    public static final int REQUEST_LGE_VR_MICHAEL_DICT = 24;
    public static final int RESPONSE_LGE_VR_MICHAEL_DICT = 25;

    public static final int REQUEST_LGE_ASR = 26;
    public static final int RESPONSE_LGE_ASR = 27;

    public static final int OP_ADDITIONAL_DATA = 30;
    public static final int OP_ADDITIONAL_DATA_ACK = 31;
    public static final int OP_TEMP_RESULT_TEXT = 32;
    public static final int OP_TEMP_RESULT_TEXT_ACK = 33;
    public static final int OP_CONTACT_DATA = 34;
    public static final int OP_CONTACT_DATA_ACK = 35;

    public static final int OP_REQUEST_HTTP_GET = 80;
    public static final int OP_REPONSE_HTTP_GET = 81;

    public static final int OP_SR_INFORMAITION = 101;
    public static final int OP_SR_INFORMAITION_ACK = 102;

    public static final int OP_EPD_START = 201;
    public static final int OP_EPD_START_ACK = 202;
    public static final int OP_EPD_END = 203;
    public static final int OP_EPD_END_ACK = 204;

    public static final int OP_RESULT_TEXT_ASR = 207;
    public static final int OP_RESULT_TEXT_ASR_ACK = 208;
    public static final int OP_RESULT_TEXT_KEYWORD = 209;
    public static final int OP_RESULT_TEXT_KEYWORD_ACK = 210;

    /* Text */
    public static final int OP_REQUEST_LGE_NLP_CA = 1001;
    public static final int OP_RESPONSE_LGE_NLP_CA = 1002;

    /* VR Type */
    public static final int WITH_GABRIEL_ONLY = 0;
    public static final int WITH_GABRIEL_FIONA = 1;
    public static final int WITH_GABRIEL_SR = 2;
    public static final int WITH_MICHAEL_ONLY = 3;
    public static final int WITH_MICHAEL_FIONA = 4;
    public static final int WITH_MICHAEL_SR = 5;
    public static final int WITH_SR_ONLY = 6;
    public static final int WITH_SR_FIONA = 7;
    public static final int WITH_FIONA_ONLY = 8;
    public static final int WITH_MICHAEL_DICT_ONLY = 9;
    /**
     * USER_ID and AUTH_TOKEN start as the string "none" rather than null, so code that reads them
     * before they are set still gets a non-null value.
     */
    public static String USER_ID = "none";
    public static String AUTH_TOKEN = "none";
    public static int NEED_RESULT = 1;
    public static int PCM_SEND_DELAY_TIME = 250;
    public static int PCM_PACKET_SIZE = 20480;
}
