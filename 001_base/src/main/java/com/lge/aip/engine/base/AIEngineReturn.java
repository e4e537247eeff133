package com.lge.aip.engine.base;

/**
 * LGE AI Engine error codes.
 *
 */
public class AIEngineReturn {

    /** Success */
    public static final int LGAI_SUCCESS = 0;
    /** Insufficient memory */
    public static final int LGAI_OUT_OF_MEMORY = 101;
    /** Input text is empty */
    public static final int LGAI_NULL_STRING = 102;
    /** Timeout */
    public static final int LGAI_TIMEOUT = 103;
    /** Configure string is empty */
    public static final int LGAI_NULL_CONFIG = 104;
    /** Unsupported method */
    public static final int LGAI_NOT_SUPPORTED_API = 105;
    /** state changing fail */
    public static final int LGAI_INVALID_STATE = 106;
    /** JSON parsing fail */
    public static final int LGAI_ERROR_CONFIG_PARSING = 110;
    /** JSON missing required key */
    public static final int LGAI_ERROR_CONFIG_MISSING_KEY = 111;
    /** JSON invalid range*/
    public static final int LGAI_ERROR_CONFIG_INVALID_RANGE = 112;
    /** License expired */
    public static final int LGAI_ERROR_EXPIRED_LICENSE = 113;

    // AI Pack - STTS
    /** Success */
    public static final int LGAI_STTS_SUCCESS = 0;
    /** Listener is empty */
    public static final int LGAI_STTS_EMPTY_LISTENER = 1001;
    /** Server error */
    public static final int LGAI_STTS_SERVER_ERROR = 1008;


    // AI Pack - HTWD
    /** Success */
    public static final int LGAI_HTWD_SUCCESS = 0;
    /** Argument is invalid */
    public static final int LGAI_HTWD_ERROR_INVALID_ARGUMENT = 2005;
    /** Engine create fail */
    public static final int LGAI_HTWD_ENGINE_CREATE_ERROR = 2007;

    // AI Pack - TSE
    /** Success */
    public static final int LGAI_TSE_SUCCESS = 0;
    /** Engine is not initialized */
    public static final int LGAI_TSE_ERR_NOT_INITIALIZED = 3001;
    /** Config parsing error */
    public static final int LGAI_TSE_TSF_CONFIG_PARSE_ERROR = 3002;
    /** TSE input and output error. */
    public static final int LGAI_TSE_INOUT_ERROR = 3003;
    /** TSE input size error. */
    public static final int LGAI_TSE_INPUT_SIZE_ERROR = 3004;

    // AI Pack - SSP
    /** Success */
    public static final int LGAI_SSP_SUCCESS = 0;
    /** Engine is not initialized */
    public static final int LGAI_SSP_NOT_INITIALIZED = 3501;
    /** In, out size error */
    public static final int LGAI_SSP_INOUT_ERROR = 3502;
    /** Config parsing error */
    public static final int LGAI_SSP_AST_CONFIG_PARSE_ERROR = 3503;
    /**
     * SSP codes occupy 3501 to 3510. Every pack has its own thousand-wide block, so a new SSP code
     * should continue after 3510 rather than reuse a taken value or spill into the TWD block at
     * 4001.
     */
    public static final int LGAI_SSP_CONTROL_PARSE_ERROR = 3504;
    /**
     * SSP code 3505 is next to 3504. Keep the SSP values consecutive so a caller can range-check
     * 3501 to 3510 to tell SSP errors apart.
     */
    public static final int LGAI_SSP_INVALID_CONTROL_COMMAND = 3505;
    /**
     * TSE has a same-named input size code, 3004. Callers must compare against the constant of the
     * pack whose engine returned the code, not against the name.
     */
    public static final int LGAI_SSP_INPUT_SIZE_ERROR = 3506;
    /** speaker change error *.bk file read */
    public static final int LGAI_SSP_CHANGE_MODE_ERROR = 3507;
    /** On ssp engine error occurs */
    public static final int LGAI_SSP_ERROR = 3508;
    /** run method output size error */
    public static final int LGAI_SSP_OUTPUT_SIZE_ERROR = 3509;
    /** setListener method is not called */
    public static final int LGAI_SSP_EMPTY_LISTENER = 3510;

    // AI Pack - TWD
    /** Success */
    public static final int LGAI_TWD_SUCCESS = 0;
    /** Internal error */
    public static final int LGAI_TWD_ERROR_INTERNAL = 4001;
    /** Invalid argument */
    public static final int LGAI_TWD_ERROR_INVALID_ARGUMENT = 4002;
    /** When Listener is empty */
    public static final int LGAI_TWD_EMPTY_LISTENER = 4003;
    /** File open fail */
    public static final int LGAI_TWD_FILE_OPEN_ERROR = 4004;
    /** Setlistener to ConfigureStart fail */
    public static final int LGAI_TWD_SET_LISTENER_FAIL = 4005;

    // AI Pack - ASR
    /** Success */
    public static final int LGAI_ASR_SUCCESS = 0;
    /** ASR listener is empty */
    public static final int LGAI_ASR_EMPTY_LISTENER = 5001;
    /** ASR file i/o error */
    public static final int LGAI_ASR_FILE_IO_ERROR = 5003;
    /** ASR invalid argument error */
    public static final int LGAI_ASR_ERROR_INVALID_ARGUMENT = 5005;
    /** ASR engine internal error */
    public static final int LGAI_ASR_ENGINE_INTERNAL_ERROR = 5007;
    /** ASR invalid auth token */
    public static final int LGAI_ASR_INVALID_AUTH_TOKEN = 5008;
    /** ASR engine certification fail*/
    public static final int LGAI_ASR_FAIL_CERTIFICATION = 5009;
    /** ASR engine internal time error occurred */
    public static final int LGAI_ASR_INTERNAL_GET_TIME_ERROR = 5020;


    // AI Pack - AGR
    /** Success */
    public static final int LGAI_AGR_SUCCESS = 0;
    /** AGR Engine is not initialized */
    public static final int LGAI_AGR_NOT_INITIALIZED = 6001;
    /** AGR Engine input data is null error */
    public static final int LGAI_AGR_EMPTY_INPUT = 6002;
    /** AGR Engine output data is null error */
    public static final int LGAI_AGR_EMPTY_RESULT = 6003;
    /** AGR Engine Config parsing error */
    public static final int LGAI_AGR_CONFIG_PARSE_ERROR = 6004;
    /** AGR Engine core engine init error */
    public static final int LGAI_AGR_ENGINE_INIT_ERROR = 6005;
    /** AGR Engine configure invalid range */
    public static final int LGAI_AGR_CONFIG_INVALID_RANGE = 6006;
    /** AGR Engine configure missing key */
    public static final int LGAI_AGR_CONFIG_KEY_MISSING = 6007;


    // AI Pack - FD
    /** Success */
    public static final int LGAI_FD_SUCCESS = 0;
    /** Input is null */
    public static final int LGAI_FD_EMPTY_INPUT = 7001;
    /** Return output is null */
    public static final int LGAI_FD_EMPTY_RESULT = 7002;
    /** Config Parsing Error */
    public static final int LGAI_FD_CONFIG_PARSE_ERROR = 7003;
    /** Engine Prepare Error */
    public static final int LGAI_FD_ENGINE_PREPARE_ERROR = 7004;
    /** Engine Create Error */
    public static final int LGAI_FD_ENGINE_CREATE_ERROR = 7005;
    /** Engine Setting Error */
    public static final int LGAI_FD_ENGINE_SETTING_ERROR = 7006;
    /** Engine Detection Error */
    public static final int LGAI_FD_ENGINE_DETECTION_ERROR = 7007;
    /** Config Invalid Range */
    public static final int LGAI_FD_CONFIG_INVALID_RAGE_ERROR = 7008;
    /** Config key missing */
    public static final int LGAI_FD_CONFIG_KEY_MISSING = 7009;


    // AI Pack - FR
    /** Success */
    public static final int LGAI_FR_SUCCESS = 0;
    /** Engine is not initialized */
    public static final int LGAI_FR_NOT_INITIALIZED = 8001;
    /** Input data is empty */
    public static final int LGAI_FR_EMPTY_INPUT = 8002;
    /** Output data is empty */
    public static final int LGAI_FR_EMPTY_RESULT = 8003;
    /** Config parsing error */
    public static final int LGAI_FR_CONFIG_PARSE_ERROR = 8004;
    /** Config key missing */
    public static final int LGAI_FR_CONFIG_KEY_MISSING = 8005;
    /** Config invalid range */
    public static final int LGAI_FR_CONFIG_INVALID_RANGE = 8006;
    /** Control parsing error */
    public static final int LGAI_FR_CONTROL_PARSE_ERROR = 8007;
    /** Control key missing */
    public static final int LGAI_FR_CONTROL_KEY_MISSING = 8008;
    /** Control invalid range */
    public static final int LGAI_FR_CONTROL_INVALID_RANGE = 8009;
    /** fail to delete File */
    public static final int LGAI_FR_CONTROL_DELETE_FAIL = 8010;
    /** make album failure */
    public static final int LGAI_FR_MAKE_ALBUM_FAIL = 8011;
    /** allocation album failure */
    public static final int LGAI_FR_ALLOC_ALBUM_FAIL = 8012;
    /** full album failure */
    public static final int LGAI_FR_FULL_ALBUM_FAIL = 8013;
    /** null album */
    public static final int LGAI_FR_NULL_ALBUM_FAIL = 8014;
    /** engine fd fail */
    public static final int LGAI_FR_ENGINE_FD_FAIL = 8015;
    /** engine ld fail */
    public static final int LGAI_FR_ENGINE_LD_FAIL = 8016;
    /** engine hd fail */
    public static final int LGAI_FR_ENGINE_HD_FAIL = 8017;
    /** engine fe fail */
    public static final int LGAI_FR_ENGINE_FE_FAIL = 8018;
    /** engine normalize fail */
    public static final int LGAI_FR_ENGINE_NORM_FAIL = 8019;
    /** Engine Setting Error */
    public static final int LGAI_FR_ENGINE_SETTING_ERROR = 8020;
    /** Engine Prepare Error */
    public static final int LGAI_FR_ENGINE_PREPARE_ERROR = 8021;


    // AI Pack - HG
    /** Success */
    public static final int LGAI_HG_SUCCESS = 0;
    /** Input is null */
    public static final int LGAI_HG_EMPTY_INPUT = 9001;
    /** Return output is null */
    public static final int LGAI_HG_EMPTY_RESULT = 9002;
    /** Config Parsing Error */
    public static final int LGAI_HG_CONFIG_PARSE_ERROR = 9003;
    /** Config Missing Error */
    public static final int LGAI_HG_CONFIG_KEY_MISSING = 9004;
    /** Config invalid range Error */
    public static final int LGAI_HG_CONFIG_INVALID_RANGE = 9005;
    /** Result parsing error */
    public static final int LGAI_HG_RESULT_PARSE_ERROR = 9006;
    /** Engine create error */
    public static final int LGAI_HG_ENGINE_CREATE_ERROR = 9007;

    // AI Pack - MMB
    /** Success */
    public static final int LGAI_MMB_SUCCESS = 0;
    /** Default error with unknown reason */
    public static final int LGAI_MMB_UNKNOWN_ERROR = 11001;
    /** It occurs when regist callback is not called.  */
    public static final int LGAI_MMB_REGIST_CALLBACK_ERROR = 11002;
    /** It occurs when data fusion is failed. */
    public static final int LGAI_MMB_FUSION_ERROR = 11003;
    /** At least one of frame data is not open.  */
    public static final int LGAI_MMB_NODATA_ERROR = 11004;
    /** Sensor is not registerd to manager */
    public static final int LGAI_MMB_NO_SENSOR_REGISTER = 11005;
    /** Sensor Handle must not null. */
    public static final int LGAI_MMB_NO_SENSOR_HANDLE = 11006;
    /** It occurs when action is not satisfied in the input time.  */
    public static final int LGAI_MMB_TIMEOUT_ERROR = 11007;
    /** It occurs when action is not satisfied in the input threshold.  */
    public static final int LGAI_MMB_NODECISION = 11008;
    /** engine create error */
    public static final int LGAI_MMB_ENGINE_CREATE_ERROR = 11009;
    /** Config Parsing Error */
    public static final int LGAI_MMB_CONFIG_PARSE_ERROR = 11010;
    /** Not supported */
    public static final int LGAI_MMB_ERROR_NOT_SUPPORTED = 11011;
    /** Not satisfied parallel case in case of parallel model */
    public static final int LGAI_MMB_NOTSATISFIED_PARALLEL = 11012;
    /** Not satisfied auth data size */
    public static final int LGAI_MMB_ERROR_SIZE_OF_AUTH = 11013;


    // Self diagnosis error constants
    /** Success */
    public static final int LGAI_SD_SUCCESS = 0;
    /** Error */
    public static final int LGAI_SD_ERROR = 12000;
    /** Invalid configuration value */
    public static final int LGAI_SD_INVALID_CFG_VALUE = 12001;
    /** Configuration parsing error */
    public static final int LGAI_SD_CONFIG_PARSE_ERROR = 12004;
    /** Configuration invalid range error */
    public static final int LGAI_SD_CONFIG_INVALID_RANGE = 12006;
    /** Configuration key missing error */
    public static final int LGAI_SD_CONFIG_KEY_MISSING = 12007;

    // Hardware check error constants
    /** Received audio data is insufficient (hardware check) */
    public static final int LGAI_SAD_INSUFFICIENT_INPUT_ERROR = 12100;
    /** Received audio data is oversized  (hardware check) */
    public static final int LGAI_SAD_OVERSIZED_INPUT_ERROR = 12101;


    // Speaker diagnosis error constants
    /** Error */
    public static final int LGAI_SPD_ERROR = 12200;
    /** Error in user profile management */
    public static final int LGAI_SPD_USER_PROFILE_ERROR = 12201;
    /** Incorrect data frame */
    public static final int LGAI_SPD_DATA_FRAME_ERROR = 12202;
    /** WrongTimestamp */
    public static final int LGAI_SPD_TIMESTAMP_ERROR = 12203;
    /** Incorrect input data continuity */
    public static final int LGAI_SPD_CONTINUITY_ERROR = 12204;
    /** Out of range input data */
    public static final int LGAI_SPD_OUT_OF_RANGE_ERROR = 12205;
    /** No moderate data at start of processing */
    public static final int LGAI_SPD_NOMODERATE_DATA_ERROR = 12206;


    // AI Pack - NLP
    /** Success */
    public static final int LGAI_NLP_SUCCESS = 0;
    /** Listener is empty */
    public static final int LGAI_NLP_EMPTY_LISTENER = 13001;
    /** Empty input text */
    public static final int LGAI_NLP_EMPTY_INPUT_TEXT = 13022;
    /** Network interface unavailable */
    public static final int LGAI_NLP_NO_AVAILABLE_NETWORK_IF = 13023;
    /** Wrong or invalid response received from server */
    public static final int LGAI_NLP_RESPONSE_ERROR = 13025;
    /** Internal error */
    public static final int LGAI_NLP_ERROR_INTERNAL = 13026;


    // AI Pack - MultiWakeupAdapter
    /** The callback doesn't exist */
    public static final int LGAI_MWA_ERROR_EMPTY_CALLBACK = 14001;
    /** The connection info doesn't exist */
    public static final int LGAI_MWA_ERROR_EMPTY_SERVER_INFO = 14002;
    /** Timeout, if there is no response */
    public static final int LGAI_MWA_ERROR_RESPONSE_TIMEOUT = 14003;
    /** failed to process the audio input */
    public static final int LGAI_MWA_ERROR_PROCESS_PCM = 14004;
    /** failed to send data via network */
    public static final int LGAI_MWA_ERROR_NETWORK_CONNECTION = 14005;
    /** wrong response from the server */
    public static final int LGAI_MWA_ERROR_RESPONSE_INVALID = 14006;
    /** ClientInfo is empty */
    public static final int LGAI_MWA_ERROR_EMPTY_CLIENT_INFO = 14007;
    /** Device Info is empty */
    public static final int LGAI_MWA_ERROR_EMPTY_DEVICE_INFO = 14008;
    /** ResTimeInfo is empty */
    public static final int LGAI_MWA_ERROR_EMPTY_RES_TIME_INFO = 14009;
    /** No matching command */
    public static final int LGAI_MWA_ERROR_CONTROL_COMMAND = 14010;

    // AI Pack - VLF
    /** Success */
    public static final int LGAI_VLF_SUCCESS = 0;
    /** Failed to create instance */
    public static final int LGAI_VLF_ERROR_CREATE_INSTANCE = 15001;
    /** Invalid license */
    public static final int LGAI_VLF_ERROR_INVALID_LICENSE = 15002;
    /** Invalid edition */
    public static final int LGAI_VLF_ERROR_INVALID_EDITION = 15003;
    /** Face detector error */
    public static final int LGAI_VLF_ERROR_FACE_DETECTION = 15010;
    /** Face landmark detect error */
    public static final int LGAI_VLF_ERROR_LANDMARK5 = 15011;
    /**
     * VLF face-analysis codes run consecutively from 15010 upward. This one follows
     * LGAI_VLF_ERROR_LANDMARK5 (15011), and the values must stay unique within the 15001 to 15101
     * VLF range.
     */
    public static final int LGAI_VLF_ERROR_LANDMARK68 = 15012;
    /**
     * VLF code 15013 sits between the landmark and estimation codes. Renumbering any of these
     * changes what callers receive for an existing failure.
     */
    public static final int LGAI_VLF_ERROR_WARP = 15013;
    /**
     * Estimation codes start here at 15014 and run to 15025, with 15017, 15019 and 15020 to 15023
     * documented below.
     */
    public static final int LGAI_VLF_ERROR_ETHNICITY_ESTIMATION = 15014;
    /**
     * VLF code 15015 sits in the estimation run. Values stay consecutive so no gap is left for
     * accidental reuse.
     */
    public static final int LGAI_VLF_ERROR_EMOTION_ESTIMATION = 15015;
    /**
     * VLF code 15016 is the last estimation code before LGAI_VLF_ERROR_ATTRIBUTE_ESTIMATION
     * (15017).
     */
    public static final int LGAI_VLF_ERROR_SMILE_ESTIMATION = 15016;

    /** Face attributes estimation error */
    public static final int LGAI_VLF_ERROR_ATTRIBUTE_ESTIMATION = 15017;
    /**
     * VLF code 15018 lies between attribute (15017) and eye (15019) estimation. Inserting a code
     * here would need a free value, and none is left in this run.
     */
    public static final int LGAI_VLF_ERROR_QUALITY_ESTIMATION = 15018;
    /** Eye status estimation error */
    public static final int LGAI_VLF_ERROR_EYE_ESTIMATION = 15019;
    /** Head pose estimation error */
    public static final int LGAI_VLF_ERROR_HEAD_ESTIMATION = 15020;
    /** Face overlap estimation error */
    public static final int LGAI_VLF_ERROR_OVERLAP_ESTIMATION = 15021;
    /** Glass estimation error */
    public static final int LGAI_VLF_ERROR_GLASS_ESTIMATION = 15022;
    /** Child estimation error */
    public static final int LGAI_VLF_ERROR_CHILD_ESTIMATION = 15023;
    /**
     * VLF code 15024 continues the estimation run after child estimation (15023).
     */
    public static final int LGAI_VLF_ERROR_BSQ_ESTIMATION = 15024;
    /**
     * VLF code 15025 ends the estimation run. New estimation codes would have to use 15026 to
     * 15029 to stay before the 15030 block.
     */
    public static final int LGAI_VLF_ERROR_HEAD_SHOULDER_ESTIMATION = 15025;

    /**
     * A second VLF block starts at 15030, separate from the estimation codes. Input-data errors
     * start separately at 15100.
     */
    public static final int LGAI_VLF_ERROR_FACE_EXTRACTION = 15030;
    /**
     * VLF code 15031 belongs to the block that starts at 15030.
     */
    public static final int LGAI_VLF_ERROR_DESCRIPTOR_MATCHER = 15031;
    /**
     * VLF code 15032 belongs to the block that starts at 15030.
     */
    public static final int LGAI_VLF_ERROR_ADD_DESCRIPTOR_BATCH = 15032;
    /**
     * VLF code 15033 is the last value in the 15030 block. Every pack's *_SUCCESS constant is 0,
     * the same as LGAI_SUCCESS, so a zero result never identifies the pack.
     */
    public static final int LGAI_VLF_ERROR_BUILDER_PIPELINE= 15033;


    /** Input data empty error */
    public static final int LGAI_VLF_ERROR_INPUT_DATA_EMPTY = 15100;
    /** Input data loading error */
    public static final int LGAI_VLF_ERROR_INPUT_DATA_LOADING = 15101;


    // AI Pack - CVLF
    /** Success */
    public static final int LGAI_CVLF_SUCCESS = 0;
    /** HTTP Initialization error */
    public static final int LGAI_CVLF_ERROR_HTTP_INIT = 15501;
    /** Engine Configuration error */
    public static final int LGAI_CVLF_ERROR_CONFIGURE = 15502;
    /** Listener is empty */
    public static final int LGAI_CVLF_ERROR_EMPTY_LISTENER = 15503;
    /** empty inputdata */
    public static final int LGAI_CVLF_ERROR_EMPTY_INPUTDATA = 15504;
    /** unauthorized */
    public static final int LGAI_CVLF_ERROR_UNAUTHORIZED = 15505;
    /** http connection error */
    public static final int LGAI_CVLF_ERROR_HTTP_CONN = 15506;
    /** general error */
    public static final int LGAI_CVLF_ERROR_GENERAL = 15507;


    // AI Pack - ER (Emotion Recognition)
    /** Success */
    public static final int LGAI_ER_SUCCESS = 0;
    /** input error */
    public static final int LGAI_ER_INPUT_ERROR = 17001;
    /** file input error */
    public static final int LGAI_ER_FILE_OPEN_ERROR = 17002;
    /** error occurred while requesting to engine */
    public static final int LGAI_ER_ENGINE_REQUEST_ERROR = 17003;
    /** connection error with the server */
    public static final int LGAI_ER_SERVER_ERROR = 17004;
    /** listener is empty error*/
    public static final int LGAI_ER_EMPTY_LISTENER = 17005;


    // AI Pack - STWD
    /** Success */
    public static final int LGAI_STWD_SUCCESS = 0;
    /** lg sensor registration error */
    public static final int LGAI_STWD_ERROR_SNSR = 20001;
    /** model open error */
    public static final int LGAI_STWD_ERROR_NO_MODEL = 20002;
    /** callback open error */
    public static final int LGAI_STWD_ERROR_NO_CALLBACK = 20003;
    /** audio input data stream operation error */
    public static final int LGAI_STWD_ERROR_STREAM_OPERATION = 20004;
    /** audio input data stream end error */
    public static final int LGAI_STWD_ERROR_STREAM_END = 20005;
    /** TWD model parameter and audio input data size mismatch error */
    public static final int LGAI_STWD_ERROR_MODEL_REQUIRE_MISMATCH = 20006;
}
