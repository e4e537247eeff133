/*
 * Wraps the speech recognition engine (LGRecEngine) in the managed engine lifecycle. The public
 * create, configure, start, stop, destroy and process calls only forward to ManagedAIEngineAPI,
 * and the engine-specific work sits in the inner AIEngineCallbackImpl returned by
 * onCreateAIEngineCallback. A JSON config string is first validated key by key, then parsed with
 * Gson into a SpeechConfig, and then sent to the engine either whole (HTTP/2 layout) or split into
 * ASR and NLP parts. Start can open a PCM dump file, and its channel goes along with every audio
 * chunk that process feeds in; stop closes it. The engine, listener and config fields are shared
 * state set by create, setListener and configure, and start refuses to run until all three exist.
 */
package com.lge.aip.engine.speech;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.aip.engine.base.AIEngineReturn;
import com.lge.aip.engine.base.AIEngineState;
import com.lge.aip.engine.base.AudioInputData;
import com.lge.aip.engine.base.IEngineInputData;
import com.lge.aip.engine.base.IEngineListener;
import com.lge.aip.engine.base.IEngineResult;
import com.lge.aip.engine.base.ManagedAIEngineAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 음성 인식 IOM를 래핑한 클래스이다.
 */
public class AI_ASREngineAPI extends ManagedAIEngineAPI{
    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////
    /** 음성 인식 언어 (한국어) */
    public final static String ASR_LANGUAGE_KR	= "KOR";
    /** 음성 인식 언어 (영어) */
    public final static String ASR_LANGUAGE_EN	= "ENG";
    /** 음성 인식 언어 (중국어) */
    public final static String ASR_LANGUAGE_CN	= "CHN";
    /** 음성 인식 언어 (일본어) */
    public final static String ASR_LANGUAGE_JP	= "JPN";

    /**
     * Operation modes passed to setRecognizerIntent. transferOpModeToAsrNlpMode maps the opMode
     * strings ASRONLY and ASRNLP to VRONLY and VRNLP, and anything else to NONE. getHttp2Mode
     * picks only between VRNLP and VRONLY.
     */
    static final int AI_VR_MODE_NONE   = -1;
    static final int AI_VRNLP_MODE = 0;
    static final int AI_VRONLY_MODE = 1;

    /** 마이크 타입 - unknown */
    public static final int AI_MIC_TYPE_UNKNOWN	= 0;
    /** 마이크 타입 - Mono PCM */
    public static final int AI_MIC_TYPE_MONO_PCM = 1;
    /** 마이크 타입 - Conexant 4ch Array PCM data, Main Chipset needs to perform software de-interleaving */
    public static final int AI_MIC_TYPE_CONEXANT_4CH_PCM = 2;


    /** 오디오 데이터가 wake-up 기능을 활용 할지에 대한 옵션 (true). 예) AI Speaker */
    public static final boolean AI_COMPLETE_MODE_COMPLETE	= true;
    /** 오디오 데이터가 wake-up 기능을 활용 할지에 대한 옵션 (false). 예) 딥러닝을 활용(HW) 할 경우 */
    public static final boolean AI_COMPLETE_MODE_PARTIAL	= false;

    /**
     * Public recognition mode strings for callers; checkConfigValidation only requires that a
     * recognitionMode key exists and does not compare its value against these.
     */
    public static final String AI_ASR_RECOGNITION_MODE_NORMAL			= "dictation";
    public static final String AI_ASR_RECOGNITION_MODE_VOICEAGENT		= "voiceAgent";

    /**
     * Device type codes exposed to callers; the validator only checks that a deviceType key is
     * present, not which code it holds.
     */
    public static final int AI_VRNLP_DEVICE_UNKNOWN   = -1;
    public static final int AI_VRNLP_DEVICE_PLATFORM_TEST = 0;
    public static final int AI_VRNLP_DEVICE_REFERENCE_SERVER_TEST = 1;
    public static final int AI_VRNLP_DEVICE_AIRBOT = 2;
    public static final int AI_VRNLP_DEVICE_PYENGCHANG_ROBOT = 3;
    public static final int AI_VRNLP_DEVICE_SUPERAGENT_TEST = 4;

    public static final String INPUT_TYPE_SPEECH = "SPEECH";
    public static final String INPUT_TYPE_TYPING = "TYPING";

    ///////////////////////////////////////////////////////////////////////////
    // Local Members
    ///////////////////////////////////////////////////////////////////////////
    private static final String TAG = AI_ASREngineAPI.class.getSimpleName();

    /**
     * Listener cast from whatever setListener receives. It is given to the engine at creation and
     * again in onSetListener, and it must be set before onStart will run.
     */
    private AI_ASREngineListener mListener;
    /**
     * Null until onCreate and again after onDestroy; each callback that uses it checks for null
     * first, and putAudio is reached only after onProcess has done that check.
     */
    private LGRecEngine mEng;
    /**
     * Parsed configuration set by onConfigure and read by onStart, createDumpFile,
     * setAsrEngineType, getHttp2Mode and setConfigOnEngine.
     */
    private SpeechConfig mConfig;
    /**
     * Context handed to LGRecEngine when the engine is built in createEngine.
     */
    private Context mContext;

    //PcmDump
    private static final String DUMP_FOLDER = "/asrDump/";
    /**
     * Date pattern for dump file names, with underscores between year, month, day, hour, minute
     * and second. The resolution is one second, so two dumps started in the same second with the
     * same language get the same name.
     */
    private static final String DUMP_FILE_NAME_PATTERN = "yyyy_MM_dd_HH_mm_ss";
    /**
     * The file and its channel are opened together by createDumpFile and closed in onStop. The
     * channel is what reaches the engine with each audio chunk, and a null channel means no dump.
     */
    private RandomAccessFile mDumpFileStream;
    private FileChannel mDumpFileChannel;

    ///////////////////////////////////////////////////////////////////////////
    // 생성자
    ///////////////////////////////////////////////////////////////////////////
    public AI_ASREngineAPI(Context context)
    {
        // Only logs the version and stores the context. The engine is built later in onCreate, so
        // create must run before start or process can succeed.
        Log.i(TAG, "Engine Version: " + BuildConfig.VERSION_NAME);
        mContext = context;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Check Valid Config
    ///////////////////////////////////////////////////////////////////////////
    private boolean hasMember(final JsonObject jsonObject, final String keyName) {
        // A key counts as present only if it exists and is not JSON null; an empty string value
        // still passes, because only the null case is tested.
        return jsonObject.has(keyName) && !jsonObject.get(keyName).isJsonNull();
    }

    /**
     * Returns 0 when the config passes, otherwise the code of the first failing check:
     * LGAI_ERROR_CONFIG_MISSING_KEY for an absent or null required key,
     * LGAI_ERROR_CONFIG_INVALID_RANGE for a bad value. Checks run in a fixed order and stop at the
     * first failure, so a config with several problems reports only one of them.
     */
    private int checkConfigValidation(String config) {
        final String m_enableHttp2 = "enableHttp2";
        try {
            final JsonParser parser = new JsonParser();
            // Malformed JSON, or a top-level value that is not an object, throws here and lands in
            // the catch below, which reports it as a missing key.
            JsonObject jsonObjectConfig = parser.parse(config).getAsJsonObject();
            if(!hasMember(jsonObjectConfig, m_enableHttp2)) {
                Log.e(TAG, m_enableHttp2.concat(" key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            // getAsString turns a JSON boolean into its text, so both true and "true" are
            // accepted. When enableHttp2 is false the method returns 0 at once and none of the
            // checks below run; they apply only to the HTTP/2 layout.
            final String m_enableHttp2_value = jsonObjectConfig.get(m_enableHttp2).getAsString();
            if("false".equals(m_enableHttp2_value)) {
                return 0;
            } else if(!"true".equals(m_enableHttp2_value) && !"false".equals(m_enableHttp2_value)) {
                Log.e(TAG, m_enableHttp2.concat("value is out of range"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
            }

            // LEVEL 1 : asr. userAgent
            final String m_asr = "asr";
            // The asr object is required; its nested keys are checked further down, after the
            // remaining top-level keys.
            if(!hasMember(jsonObjectConfig, m_asr)) {
                Log.e(TAG, m_asr.concat(" key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            JsonObject JsonObject_asr = jsonObjectConfig.getAsJsonObject(m_asr);
            final String m_userAgent = "userAgent";
            // userAgent, and the server, app, auth, device, locale, mode and user keys that
            // follow, are looked up on the top-level object, and for these only presence is
            // checked, not the value.
            if(!hasMember(jsonObjectConfig, m_userAgent)) {
                Log.e(TAG, m_userAgent.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            // If userAgent is not a JSON object, this cast throws and the catch returns
            // LGAI_ERROR_CONFIG_MISSING_KEY.
            JsonObject Json_userAgent = jsonObjectConfig.getAsJsonObject(m_userAgent);
            // LEVEL 1 : serverIp. serverPort & appName & authToken & customKey & deviceID & deviceType & locale & recognitionMode & userID
            final String m_serverIp = "serverIp";
            if(!hasMember(jsonObjectConfig, m_serverIp)) {
                Log.e(TAG, m_serverIp.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_serverPort = "serverPort";
            if(!hasMember(jsonObjectConfig, m_serverPort)) {
                Log.e(TAG, m_serverPort.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_appName = "appName";
            if(!hasMember(jsonObjectConfig, m_appName)) {
                Log.e(TAG, m_appName.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_authToken = "authToken";
            if(!hasMember(jsonObjectConfig, m_authToken)) {
                Log.e(TAG, m_authToken.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_customKey = "customKey";
            if(!hasMember(jsonObjectConfig, m_customKey)) {
                Log.e(TAG, m_customKey.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_deviceId = "deviceID";
            if(!hasMember(jsonObjectConfig, m_deviceId)) {
                Log.e(TAG, m_deviceId.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_deviceType = "deviceType";
            if(!hasMember(jsonObjectConfig, m_deviceType)) {
                Log.e(TAG, m_deviceType.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_locale = "locale";
            if(!hasMember(jsonObjectConfig, m_locale)) {
                Log.e(TAG, m_locale.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_recognitionMode = "recognitionMode";
            if(!hasMember(jsonObjectConfig, m_recognitionMode)) {
                Log.e(TAG, m_recognitionMode.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_userId = "userID";
            if(!hasMember(jsonObjectConfig, m_userId)) {
                Log.e(TAG, m_userId.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            // optional
            final String o_enablePcmDump = "enablePcmDump";
            // enablePcmDump is optional; absent only logs a warning, but a present value must read
            // true or false.
            if(!hasMember(jsonObjectConfig, o_enablePcmDump)) {
                Log.w(TAG, o_enablePcmDump.concat(" key/value is empty. Use default value"));
            }else {
                final String o_enablePcmDump_value = jsonObjectConfig.get(o_enablePcmDump).getAsString();
                if(!"true".equals(o_enablePcmDump_value) && !"false".equals(o_enablePcmDump_value)) {
                    Log.e(TAG, o_enablePcmDump.concat("value is out of range"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            final String m_pcmDumpPath = "pcmDumpPath";
            // pcmDumpPath becomes required only when enablePcmDump is true; with the flag false or
            // absent, the path may be missing.
            if(hasMember(jsonObjectConfig, o_enablePcmDump) && "true".equals(jsonObjectConfig.get(o_enablePcmDump).getAsString())){
                if(!hasMember(jsonObjectConfig, m_pcmDumpPath)) {
                    Log.e(TAG, m_pcmDumpPath.concat("key/value is null or empty"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
                }
            }

            // LEVEL 2: asr_support
            final String m_asr_support = "support";
            // asr.support must be present and must read true or false. A value of false is itself
            // rejected as out of range, so an HTTP/2 config with ASR switched off never validates.
            if(!hasMember(JsonObject_asr, m_asr_support)) {
                Log.e(TAG, m_asr_support.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_asr_support_value = JsonObject_asr.get(m_asr_support).getAsString();
            if(!"true".equals(m_asr_support_value) && !"false".equals(m_asr_support_value)) {
                Log.e(TAG, m_asr_support.concat(" value is out of range"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
            }
            if("false".equals(m_asr_support_value)) {
                return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
            }

            //LEVEL 2: asr_verbose
            final String m_asr_verbose = "verbose";
            if(!hasMember(JsonObject_asr, m_asr_verbose)) {
                Log.e(TAG, m_asr_verbose.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String asr_verbose_value = JsonObject_asr.get(m_asr_verbose).getAsString();
            if(!"true".equals(asr_verbose_value) && !"false".equals(asr_verbose_value)) {
                Log.e(TAG, m_asr_verbose.concat(" value is out of range"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
            }

            //LEVEL 2: asr_version
            final String m_asr_version = "version";
            if(!hasMember(JsonObject_asr, m_asr_version)) {
                Log.e(TAG, m_asr_version.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            // getAsInt accepts a number or a numeric string, and non-numeric text throws into the
            // catch. Only negative versions are rejected, so 0 passes.
            int m_asr_version_value = JsonObject_asr.get(m_asr_version).getAsInt();
            if(m_asr_version_value < 0 ) {
                return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
            }

            //LEVEL3: asr_data
            final String m_asr_data = "data";
            if(!hasMember(JsonObject_asr, m_asr_data)) {
                Log.e(TAG, m_asr_data.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            JsonObject JsonObject_asr_data = JsonObject_asr.getAsJsonObject(m_asr_data);

            //LEVEL4: asr_data_channels
            final String o_asr_data_channels = "channels";
            // channels is optional and only logged when absent. When present it must be at least
            // 1; for example, 0 returns LGAI_ERROR_CONFIG_INVALID_RANGE.
            if(!hasMember(JsonObject_asr_data, o_asr_data_channels)) {
                Log.e(TAG, o_asr_data_channels.concat("key/value is null or empty"));
                //optional data
            }else {
                int o_asr_data_channels_value = JsonObject_asr_data.get(o_asr_data_channels).getAsInt();
                if(o_asr_data_channels_value <=0) {
                    Log.w(TAG, o_asr_data_channels.concat(" value is out of range"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }


            //LEVEL4: asr_data_codec
            final String m_asr_data_codec = "codec";
            // codec, engine and epd are required, but their values are not inspected.
            if(!hasMember(JsonObject_asr_data, m_asr_data_codec)) {
                Log.e(TAG, m_asr_data_codec.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            //LEVEL4: asr_data_engine
            final String m_asr_data_engine = "engine";
            if(!hasMember(JsonObject_asr_data, m_asr_data_engine)) {
                Log.e(TAG, m_asr_data_engine.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            //LEVEL4: asr_data_epd
            final String m_asr_data_epd = "epd";
            if(!hasMember(JsonObject_asr_data, m_asr_data_epd)) {
                Log.e(TAG, m_asr_data_epd.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            //LEVEL4: asr_data_epd_eng_off
            final String o_asr_data_epd_eng_off = "epd_eng_off";
            // The optional boolean flags from here on share one rule: absent is accepted with a
            // log line, and a present value must read true or false.
            if(!hasMember(JsonObject_asr_data, o_asr_data_epd_eng_off)) {
                Log.w(TAG, o_asr_data_epd_eng_off.concat(" key/value is empty. Use default value"));
            }else {
                final String o_asr_data_epd_eng_off_value = JsonObject_asr_data.get(o_asr_data_epd_eng_off).getAsString();
                if(!"true".equals(o_asr_data_epd_eng_off_value) && !"false".equals(o_asr_data_epd_eng_off_value)) {
                    Log.e(TAG, o_asr_data_epd_eng_off.concat("value is out of range"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }
            //LEVEL4: asr_data_epd_max_pause
            final String o_asr_data_epd_max_pause = "epd_max_pause";
            // The optional numeric settings epd_max_pause, epd_skip_bytes and rate allow 0 and
            // reject only negative values.
            if(!hasMember(JsonObject_asr_data, o_asr_data_epd_max_pause)) {
                Log.e(TAG, o_asr_data_epd_max_pause.concat("key/value is null or empty. Use default value"));
            }else {
                int o_asr_data_epd_max_pause_value = JsonObject_asr_data.get(o_asr_data_epd_max_pause).getAsInt();
                if(o_asr_data_epd_max_pause_value < 0) {
                    Log.e(TAG, o_asr_data_epd_max_pause.concat(" value is out of range"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }
            //LEVEL4: asr_data_epd_skip_bytes
            final String o_asr_data_epd_skip_bytes = "epd_skip_bytes";
            if(!hasMember(JsonObject_asr_data, o_asr_data_epd_skip_bytes)) {
                Log.e(TAG, o_asr_data_epd_skip_bytes.concat("key/value is null or empty. Use default value"));
            }else {
                int o_asr_data_epd_skip_bytes_value = JsonObject_asr_data.get(o_asr_data_epd_skip_bytes).getAsInt();
                if(o_asr_data_epd_skip_bytes_value < 0) {
                    Log.e(TAG, o_asr_data_epd_skip_bytes.concat(" value is out of range"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            //LEVEL4: asr_data_keyword_reject
            final String o_asr_data_keyword_reject = "keyword_reject";
            if(!hasMember(JsonObject_asr_data, o_asr_data_keyword_reject)) {
                Log.w(TAG, o_asr_data_keyword_reject.concat(" key/value is empty. Use default value"));
            }else {
                final String o_asr_data_keyword_reject_value = JsonObject_asr_data.get(o_asr_data_keyword_reject).getAsString();
                if(!"true".equals(o_asr_data_keyword_reject_value) && !"false".equals(o_asr_data_keyword_reject_value)) {
                    Log.e(TAG, o_asr_data_keyword_reject.concat("value is out of range"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }
            //LEVEL4: asr_data_language
            final String m_asr_data_language = "language";
            if(!hasMember(JsonObject_asr_data, m_asr_data_language)) {
                Log.e(TAG, m_asr_data_language.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            final String m_asr_data_language_value = JsonObject_asr_data.get(m_asr_data_language).getAsString();
            // Matched exactly and case-sensitively against four locale tags. For example, "ko-KR"
            // passes, while "ko-kr" or "KOR" returns LGAI_ERROR_CONFIG_INVALID_RANGE. These tags
            // differ from the ASR_LANGUAGE_* codes that setAsrEngineType compares on the
            // non-HTTP/2 path.
            if(!"ko-KR".equals(m_asr_data_language_value) && !"en-US".equals(m_asr_data_language_value) &&
                    !"zh-CN".equals(m_asr_data_language_value) && !"ja-JP".equals(m_asr_data_language_value)) {
                return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
            }
            //LEVEL4: asr_data_n_best
            final String o_asr_data_n_best = "n_best";
            if(!hasMember(JsonObject_asr_data, o_asr_data_n_best)) {
                Log.w(TAG, o_asr_data_n_best.concat(" key/value is empty. Use default value"));
            }else {
                // An n_best of 0 passes; only negative counts are rejected, and that case writes
                // no log line.
                int o_asr_data_n_best_value = JsonObject_asr_data.get(o_asr_data_n_best).getAsInt();
                if(o_asr_data_n_best_value < 0) {
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }
            //LEVEL4: asr_data_need_kwd_result
            final String o_asr_data_need_kwd_result = "need_kwd_result";
            if(!hasMember(JsonObject_asr_data, o_asr_data_need_kwd_result)) {
                Log.w(TAG, o_asr_data_need_kwd_result.concat(" key/value is empty. Use default value"));
            }else {
                final String o_asr_data_need_kwd_result_value = JsonObject_asr_data.get(o_asr_data_need_kwd_result).getAsString();
                if(!"true".equals(o_asr_data_need_kwd_result_value) && !"false".equals(o_asr_data_need_kwd_result_value)) {
                    Log.e(TAG, o_asr_data_need_kwd_result.concat("value is out of range"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }
            //LEVEL4: asr_data_nr
            final String o_asr_data_nr = "nr";
            // nr, like triggerWord below, is only checked for presence and is never rejected.
            if(!hasMember(JsonObject_asr_data, o_asr_data_nr)) {
                Log.w(TAG, o_asr_data_nr.concat(" key/value is empty. Use default value"));
            }

            //LEVEL4: asr_data_partial
            final String m_asr_data_partial = "partial";
            // partial is required and must read true or false.
            if(!hasMember(JsonObject_asr_data, m_asr_data_partial)) {
                Log.e(TAG, m_asr_data_partial.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_asr_data_partial_value = JsonObject_asr_data.get(m_asr_data_partial).getAsString();
            if(!"true".equals(m_asr_data_partial_value) && !"false".equals(m_asr_data_partial_value)) {
                Log.e(TAG, m_asr_data_partial.concat(" value is out of range"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
            }

            //LEVEL4: asr_data_pcm_dump
            final String o_asr_data_pcm_dump = "pcm_dump";
            if(!hasMember(JsonObject_asr_data, o_asr_data_pcm_dump)) {
                Log.w(TAG, o_asr_data_pcm_dump.concat(" key/value is empty. Use default value"));
            }else {
                final String o_asr_data_pcm_dump_value = JsonObject_asr_data.get(o_asr_data_pcm_dump).getAsString();
                if(!"true".equals(o_asr_data_pcm_dump_value) && !"false".equals(o_asr_data_pcm_dump_value)) {
                    Log.e(TAG, o_asr_data_pcm_dump.concat("value is out of range"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }
            //LEVEL4: asr_data_rate
            final String o_asr_data_rate = "rate";
            if(!hasMember(JsonObject_asr_data, o_asr_data_rate)) {
                Log.e(TAG, o_asr_data_rate.concat("key/value is null or empty. Use default value"));
            }else {
                int o_asr_data_rate_value = JsonObject_asr_data.get(o_asr_data_rate).getAsInt();
                if(o_asr_data_rate_value < 0) {
                    Log.e(TAG, o_asr_data_rate.concat(" value is out of range"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }
            //LEVEL4: asr_data_triggerWord
            final String o_asr_data_triggerWord = "triggerWord";
            if(!hasMember(JsonObject_asr_data, o_asr_data_triggerWord)) {
                Log.w(TAG, o_asr_data_triggerWord.concat(" key/value is empty. Use default value"));
            }


            //LEVEL4: asr_data_developerOption
            final String o_asr_data_developerOption = "developerOption";
            if(!hasMember(JsonObject_asr_data, o_asr_data_developerOption)) {
                Log.w(TAG, o_asr_data_developerOption.concat(" key/value is empty. Use default value"));
            } else {
                final String o_asr_data_developerOption_value = JsonObject_asr_data.get(o_asr_data_developerOption).getAsString();
                if (!"true".equals(o_asr_data_developerOption_value) && !"false".equals(o_asr_data_developerOption_value)) {
                    Log.e(TAG, o_asr_data_developerOption.concat("value is out of range"));
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            //LEVEL 1: userAgent
            //LEVEL 2: product & pcmSource & os & model & version
            final String m_userAgent_product = "product";
            // The userAgent object needs product, pcmSource, os, model and version, and each is
            // checked for presence only.
            if(!hasMember(Json_userAgent, m_userAgent_product)) {
                Log.e(TAG, m_userAgent_product.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_userAgent_pcmSource = "pcmSource";
            if(!hasMember(Json_userAgent, m_userAgent_pcmSource)) {
                Log.e(TAG, m_userAgent_pcmSource.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_userAgent_os = "os";
            if(!hasMember(Json_userAgent, m_userAgent_os)) {
                Log.e(TAG, m_userAgent_os.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_userAgent_model = "model";
            if(!hasMember(Json_userAgent, m_userAgent_model)) {
                Log.e(TAG, m_userAgent_model.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            final String m_userAgent_version = "version";
            if(!hasMember(Json_userAgent, m_userAgent_version)) {
                Log.e(TAG, m_userAgent_version.concat("key/value is null or empty"));
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

        } catch (Exception e) {
            Log.e(TAG, "Config key/value read exception");
            e.printStackTrace();
            return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
        }
        // Reached only when every HTTP/2 check has passed.
        return 0;
    }

    /**
     * The lifecycle overrides only forward to ManagedAIEngineAPI; the engine-specific steps live
     * in the AIEngineCallbackImpl returned by onCreateAIEngineCallback.
     */
    @Override
    public int create() {
        return super.create();
    }

    @Override
    public int configure(String config) {
        return super.configure(config);
    }

    @Override
    public int start() {
        return super.start();
    }

    @Override
    public int stop() {
        return super.stop();
    }

    @Override
    public int destroy() {
        return super.destroy();
    }

    /**
     * Holds the actual handling for each lifecycle step, working on the outer object's engine,
     * listener, config and dump fields.
     */
    class AIEngineCallbackImpl implements ManagedAIEngineAPI.AIEngineCallback {
        @Override
        public int onCreate() {
            // Replaces any previous engine reference with a fresh engine built from the current
            // listener. That listener is null if setListener has not run yet, and onSetListener
            // passes it in later.
            if (mEng != null) {
                mEng = null;
            }

            createEngine();

            return 0;
        }

        @Override
        public int onConfigure(String config) {
            // A null or empty string is rejected before any parsing.
            if (config == null || config.length() == 0) {
                return AIEngineReturn.LGAI_ASR_ERROR_INVALID_ARGUMENT;
            }

            // With enableHttp2 false this returns 0 right after that key, so non-HTTP/2 layouts
            // reach Gson without further key checks.
            int error = checkConfigValidation(config);
            if(error != 0) {
                return error;
            }

            //음성 인식 Config 설정
            mConfig = getSpeechConfig(config);
            if(mConfig == null) {
                return AIEngineReturn.LGAI_NULL_CONFIG;
            }

            //Config Setting
            setConfigOnEngine(config);

            return 0;
        }

        @Override
        public int onStart() {
            // These three checks make create, setListener and configure preconditions of start; a
            // missing one returns an error code instead of starting.
            if (mEng == null) {
                Log.w(TAG, "Engine is not created. Call create method.");
                return AIEngineReturn.LGAI_ASR_ERROR_INVALID_ARGUMENT;
            }

            if (mListener == null) {
                Log.w(TAG, "No listener given");
                return AIEngineReturn.LGAI_ASR_EMPTY_LISTENER;
            }

            if (mConfig == null) {
                Log.w(TAG, "Config is not set. Call create or configure method.");
                return AIEngineReturn.LGAI_ASR_ERROR_INVALID_ARGUMENT;
            }

            // Missing both a custom key and an encryption key only logs a warning, and start
            // continues.
            if (mConfig.asrConfig != null && mConfig.asrConfig.customKey == null && mConfig.asrConfig.encryptionKey == null) {
                Log.w(TAG, "AsrCustomeKey or EncryptionKey is not set!");
            }
            //PCMDump
            if(mConfig.enableHttp2 && mConfig.enablePcmDump) {
                createDumpFile(mConfig.pcmDumpPath);
            } else if(mConfig.asrConfig != null && mConfig.asrConfig.enablePcmDump) {
                createDumpFile(mConfig.asrConfig.pcmDumpPath);
            } else {
                mDumpFileChannel = null;
            }

            // Runs after the dump file is opened, so the channel is already set when process
            // delivers audio.
            mEng.start();
            return 0;
        }

        @Override
        public int onStop() {
            // The engine is told to stop listening first, then the dump channel and file are
            // closed; an IOException while closing is only logged, and stop still returns 0.
            if (mEng != null) {
                mEng.stopListening();
            }


            try {
                if (mDumpFileChannel != null && mDumpFileChannel.isOpen()) {
                    mDumpFileChannel.close();
                    mDumpFileChannel = null;
                }
                if (mDumpFileStream != null) {
                    mDumpFileStream.close();
                    mDumpFileChannel = null;
                }

            } catch (IOException e) {
                Log.w(TAG, "stop", e);
            }

            return 0;
        }

        @Override
        public int onDestroy() {
            if (mEng != null) {
                mEng.destroy();
                mEng = null;
            }

            return 0;
        }

        @Override
        public int onSetListener(IEngineListener listener) {
            // The cast requires an AI_ASREngineListener, and any other type throws
            // ClassCastException. The listener is stored even when no engine exists; that case
            // returns LGAI_ASR_EMPTY_LISTENER, but the stored value is still used by the next
            // createEngine.
            mListener = (AI_ASREngineListener) listener;

            if (mEng != null) {
                mEng.setListener(mListener);
            }
            else {
                return AIEngineReturn.LGAI_ASR_EMPTY_LISTENER;
            }
            return 0;
        }

        /**
         * 음성 인식에서는 별도의 Control 명령을 사용하지 않으므로 항상 105 를 리턴한다.
         * @param _control Control 명령어
         * @param result Control 결과를 받을 {@link IEngineResult}
         * @return 에러 코드 (항상 105)
         */
        @Override
        public int onControl(String _control, IEngineResult result) {
            return AIEngineReturn.LGAI_NOT_SUPPORTED_API;
        }

        /**
         * 데이터를 음성 인식 엔진에 전달한다.
         * 단일 채널이면 mono 데이터를, 다채널이면 각 채널 데이터를 차례로 전달한다.
         *
         * @param _input 음성 데이터 {@link AudioInputData}
         * @param _result process 결과를 받을 {@link IEngineResult}
         * @return 에러 코드 (정상 종료 - 0, 엔진 미생성 또는 null 입력 - 5005)
         */
        @Override
        public int onProcess(IEngineInputData _input, IEngineResult _result) {

            if (mEng == null || _input == null) {
                return AIEngineReturn.LGAI_ASR_ERROR_INVALID_ARGUMENT;
            }

            // The input must be an AudioInputData; other IEngineInputData types throw
            // ClassCastException here.
            AudioInputData audioData = (AudioInputData)_input;

            if (audioData.getChannelSize() == 1) {
                putAudio(audioData.getMonoMicData());
            }
            else {
                byte[][] audio = audioData.getMultiMicData();
                // Each channel buffer is sent as a separate call in array order. For example, a
                // 4-channel input makes four putAudio calls that all share the same dump channel.
                for(byte[] dd:audio) {
                    putAudio(dd);
                }
            }

            return 0;
        }
    };

    /**
     * To create a voice recognition engine.
     */
    private void createEngine() {
        // Built with the listener current at this moment; later listener changes reach it through
        // onSetListener.
        mEng = new LGRecEngine(mContext, mListener);
    }

    @Override
    public int setListener(IEngineListener listener) {
        return super.setListener(listener);
    }

    /**
     * Used only on the non-HTTP/2 path and only when no engine type is configured. A KOR or ENG
     * language sets lgasr, while CHN, JPN or any other value leaves the type null.
     */
    void setAsrEngineType() {
        if(mConfig == null || mConfig.asrConfig == null) {
            Log.w(TAG, "getAsrEngineType: mConfig is null");
            return;
        }

        if(mConfig.asrConfig.engineType != null) {
            return;
        }

        final String mAsrLanguage = (mConfig != null) ? mConfig.asrConfig.language : null;
        if (ASR_LANGUAGE_KR.equals(mAsrLanguage) || ASR_LANGUAGE_EN.equals(mAsrLanguage)) {
            mConfig.asrConfig.engineType = "lgasr";
        }
    }

    @Override
    protected ManagedAIEngineAPI.AIEngineCallback onCreateAIEngineCallback() {
        // Each call returns a new callback instance, and all such instances share this object's
        // fields.
        return new AIEngineCallbackImpl();
    }

    @Override
    public int process(IEngineInputData _input, IEngineResult result) {
        return super.process(_input, result);
    }

    /**
     * Passes the audio data to the engine, together with the dump file channel
     * (null when PCM dump is disabled).
     *
     * @param micData Mic data.
     */
    private void putAudio(byte[] micData) {
        // Always passes false as the second argument, together with mDumpFileChannel, which is
        // null when dumping is off.
        mEng.putAudio(micData, false, mDumpFileChannel);
    }

    /**
     * Control commands are not supported by the speech engine.
     * @param command Command to control the engine functionalities.
     * @param result  Result that may hold some objects.
     * @return 에러 코드 (항상 105)
     */
    public int control(String command, IEngineResult result) {
        return AIEngineReturn.LGAI_NOT_SUPPORTED_API;
    }

    /**
     * Creates the PCM dump file under {@code pcmDumpPath}/asrDump/ and opens its channel.
     * The file name is the optional language code followed by the current date and time.
     *
     * @param pcmDumpPath base folder of the dump file
     */
    void createDumpFile(String pcmDumpPath) {
        final StringBuilder fileNameBuilder = new StringBuilder();
        final SimpleDateFormat date = new SimpleDateFormat(DUMP_FILE_NAME_PATTERN, Locale.getDefault());

        // The folder is pcmDumpPath followed by /asrDump/, and it is created with its parents if
        // missing. A failed mkdirs is only logged; if the folder is still absent, the file open
        // below throws FileNotFoundException.
        String targetFolder = pcmDumpPath + DUMP_FOLDER;
        File folder = new File(targetFolder);
        if(!folder.exists()) {
            boolean result = folder.mkdirs();
            Log.d(TAG, "createDumpFile:mkdir :" + result);
        }

        fileNameBuilder.append(targetFolder);

        String language = null;


        // HTTP/2 configs take the language tag as written, such as ko-KR, while other configs
        // convert the asr language code through AsrUtils.getLanguageCode. The branches mirror the
        // dump choice made in onStart.
        if(mConfig.enableHttp2 && mConfig.enablePcmDump) {
            language = mConfig.asr.data.language;
        }
        else if(mConfig.asrConfig != null && mConfig.asrConfig.enablePcmDump) {
            language = AsrUtils.getLanguageCode(mConfig.asrConfig.language);
        }

        // With a language, the name is the folder, then the language, an underscore and the
        // timestamp; a ko-KR config gives asrDump/ko-KR_ followed by the timestamp and .pcm.
        // Without a language, the name is just the timestamp.
        if(!TextUtils.isEmpty(language)) {
            fileNameBuilder.append(language).append("_");
        }
        fileNameBuilder.append(date.format(new Date())).append(".pcm");

        final String dumpFileName = fileNameBuilder.toString();

        try {
            Log.d(TAG, "createDumpFile: " + dumpFileName);
            // Mode rw creates the file if it is missing; an existing file is opened without
            // truncation, and the channel starts at position 0.
            mDumpFileStream = new RandomAccessFile(dumpFileName, "rw");
            mDumpFileChannel = mDumpFileStream.getChannel();
        } catch (FileNotFoundException e) {
            Log.w(TAG, "createDumpFile error:FNFE", e);
        }
    }

    private SpeechConfig getSpeechConfig(String config) {
        SpeechConfig mSpeechConfig = null;

        if (config != null) {
            // The exclusion strategy keeps Gson from filling H2Nlp.data and
            // SpeechConfig.userAgent, so those two fields stay as their classes initialize them,
            // whatever the JSON holds.
            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return (f.getDeclaringClass() == H2Nlp.class && f.getName().equals("data"))
                            || (f.getDeclaringClass() == SpeechConfig.class && f.getName().equals("userAgent"));
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();
            // A null result raises IllegalStateException, which is caught neither here nor in
            // onConfigure.
            mSpeechConfig = gson.fromJson(config, SpeechConfig.class);
            if (mSpeechConfig == null) {
                throw new IllegalStateException("Config is not created.");
            }
        }

        return mSpeechConfig;
    }

    /**
     * Compares the opMode text exactly and case-sensitively: ASRONLY gives AI_VRONLY_MODE, ASRNLP
     * gives AI_VRNLP_MODE, and anything else, null included, gives AI_VR_MODE_NONE.
     */
    private int transferOpModeToAsrNlpMode(String mode) {
        int returnMode = AI_VR_MODE_NONE;

        if ("ASRONLY".equals(mode)) {
            returnMode = AI_VRONLY_MODE;
        }
        else if ("ASRNLP".equals(mode)) {
            returnMode = AI_VRNLP_MODE;
        }

        return returnMode;
    }

    int getHttp2Mode() {
        // NLP mode only when nlp is present with support true, ASR only otherwise. mConfig must
        // already be set.
        return (mConfig.nlp != null && mConfig.nlp.support) ? AI_VRNLP_MODE : AI_VRONLY_MODE;
    }

    /**
     * Sends the config to the engine in one of two shapes. HTTP/2 configs go whole, as both the
     * parsed object and the raw JSON. Others are split: the NLP part is extracted as its own
     * string, and the ASR part is applied with the mapped op mode.
     */
    private void setConfigOnEngine(String config) {
        String nlpConfig;
        if (mEng == null) {
            return;
        }

        //음성인식 - NLP 설정값 분리
        if(mConfig.enableHttp2) {
            mEng.setConfig(mConfig, config);
        }

        else {
            nlpConfig = NlpClient.extractNlpConfig(config);

            if (mConfig.asrConfig != null) {
                // asr 설정
                setAsrEngineType();
                mEng.setRecognizerIntent(mConfig, nlpConfig, transferOpModeToAsrNlpMode(mConfig.opMode));
            }
        }
    }

    /**
     * True only while the state kept by the base class is RUNNING.
     */
    public boolean isRunning() {
        return getState() == AIEngineState.RUNNING;
    }

    /**
     음성 인식 오류를 string으로 반환 \n
     1 - Network Timeout,
     2 - Network Error,
     3 - Audio Error,
     4 - Server Error,
     6 - Speech Timeout,
     7 - No Result
     * @param error 음성 인식 오류
     * @return 오류 string (그 외의 값은 null)
     */
    public static String errorToString(int error) {
        // Maps the listener's error constants to short labels for logs or display; any code not
        // listed returns null, so callers must handle that case.
        switch (error) {
            case AI_ASREngineListener.ERROR_SERVER: return "Server Error";
            case AI_ASREngineListener.ERROR_AUDIO: return "Audio Error";
            case AI_ASREngineListener.ERROR_NO_RESULT: return "No Result";
            case AI_ASREngineListener.ERROR_NETWORK: return "Network Error";
            case AI_ASREngineListener.ERROR_SPEECH_TIMEOUT: return "Speech Timeout";
            case AI_ASREngineListener.ERROR_NETWORK_TIMEOUT: return "Network Timeout";
        }

        return null;
    }
}
