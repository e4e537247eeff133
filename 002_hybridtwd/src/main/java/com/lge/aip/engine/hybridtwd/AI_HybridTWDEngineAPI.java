/*
 * Runs a two-stage trigger-word detector: audio pushed through onProcess goes into a shared
 * circular buffer, and a polling thread feeds it in 1600-byte chunks to an embedded TWD engine.
 * When that engine reports a detection, a worker thread waits briefly for a little more audio,
 * posts onDetected to the main looper, stops the TWD thread and, when hybrid mode is on, builds
 * and starts a fresh ASR engine. A second thread then drains the same buffer into it. Results and
 * errors reach the caller's listener through the main-thread Handler, so the listener runs on the
 * main looper. The flags mFinished and mVrFinished mark the TWD and ASR stages as stopped and are
 * shared by all these threads.
 */
package com.lge.aip.engine.hybridtwd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lge.aip.engine.base.AIEngineReturn;
import com.lge.aip.engine.base.AIEngineState;
import com.lge.aip.engine.base.AudioInputData;
import com.lge.aip.engine.base.IEngineInputData;
import com.lge.aip.engine.base.IEngineListener;
import com.lge.aip.engine.base.IEngineResult;
import com.lge.aip.engine.base.ManagedAIEngineAPI;
import com.lge.aip.engine.base.ModelInjectable;
import com.lge.aip.engine.base.MonoAudioInputData;
import com.lge.aip.engine.speech.AI_ASREngineAPI;
import com.lge.aip.engine.speech.AI_ASREngineListener;
import com.lge.aip.engine.speech.ResultBundleKey;
import com.lge.aip.engine.twd.AI_TWDEngineAPI;
import com.lge.aip.engine.twd.AI_TWDEngineListener;

import java.util.Locale;

/**
 * AI Hybrid TWD Engine API class
 */
public class AI_HybridTWDEngineAPI extends ManagedAIEngineAPI implements ModelInjectable {
    /**
     * Public integer codes for languages; the JSON config handled in this class names the language
     * as text such as KOR instead.
     */
    public static final int AI_LANG_UNKNOWN = -1;
    public static final int AI_LANG_KO_KR = 0;
    public static final int AI_LANG_EN_US = 1;
    public static final int AI_LANG_ZH_CN = 2;
    public static final int AI_LANG_JA_JP = 3;


    public static final int AI_VA_KEYWORD_AIR_STAR = 0;
    public static final int AI_VA_KEYWORD_HI_LG = 1;
    public static final int AI_VA_KEYWORD_HEY_CLOI = 2;
    public static final int AI_VA_KEYWORD_UNREGISTERED = 3;

    public static final int AI_MIC_TYPE_UNKNOWN = 0;
    public static final int AI_MIC_TYPE_MONO_PCM = 1;
    public static final int AI_MIC_TYPE_CONEXANT_4CH_PCM = 2;

    /**
     * log tag
     */
    private static final String TAG = "AI_HybridTWDEngineAPI";

    /**
     * buffer size of process input
     */
    private static final int BUFFER_SIZE = 1600;        // 16kHz 16Bit Mono 50ms
    /**
     * Extra 400-byte frames added before and after the detected keyword when the skip length for
     * the server is derived in calculateEpdSkipBytes.
     */
    private static final int PCM_START_MARGIN_FRAME = 8;
    private static final int PCM_END_MARGIN_FRAME = 6;
    /**
     * Errors at or below this code are kept from the listener in onError; only codes strictly
     * greater than -9 are posted.
     */
    private static final int LGK_ERROR_MIN = -9;
    /**
     * The server result counts as a success only if its text contains this marker somewhere.
     */
    private static final String RESULT_SUCCESS = "$TRUE$";


    private HybridTwdConfig mConfig;
    private Context mContext;
    private AI_HybridTWDEngineListener mListener;
    private AI_ASREngineAPI mAsrEngine;
    private AI_TWDEngineAPI mTwdEngine;
    private AI_TWDEngineListener mTWDEngineListener;
    private Handler mHandler;
    private Thread mTwdThread;
    private Thread mAsrThread;
    private String mAsrConfig;
    private String mJsonConfig;
    private byte[] mInjectedAm = null;
    private byte[] mInjectedNet = null;
    /**
     * True means the TWD stage is stopped. It starts true so that the first start passes its
     * guard, and the detection worker sets it again to end the TWD polling loop.
     */
    private boolean mFinished = true;
    /**
     * True means the ASR feed thread should stop; startAudioRecognition clears it and stopAsr sets
     * it.
     */
    private boolean mVrFinished = true;
    /**
     * Start and detection timestamps, used only for the timing line logged in onResults.
     */
    private long mTimeFull;
    private long mTimeAsr;

    /**
     * Sleep in milliseconds between buffer polls. Configure replaces it with bufferPollingCycle,
     * which validation requires to be positive because the detection wait divides by it.
     */
    private long mBufferPollingCycle = 10;
    private CustomCircularBuffer mCircularBuffer = new CustomCircularBuffer();
    /**
     * Buffer length handed to the circular buffer in configure; 60 is what it holds until then.
     */
    private int mBufferLen = 60;
    /**
     * Count of bytes the TWD thread has fed since the last detection. The detection worker resets
     * it to 0 and waits for it to reach SENDING_MARGIN.
     */
    private int mMarginBytes = 0;
    /**
     * 2400 bytes is one and a half chunks of BUFFER_SIZE, so the wait ends after two further
     * chunks (0, 1600, 3200). WAITING_LIMIT_MILLIES caps that wait at about 200 ms.
     */
    private static final int SENDING_MARGIN = 2400;
    private static final long WAITING_LIMIT_MILLIES = 200;

    /**
     * Public constructor
     *
     * @param context application context
     */
    public AI_HybridTWDEngineAPI(Context context) {
        mContext = context;
        Log.i(TAG, "Engine Version: " + BuildConfig.VERSION_NAME);
    }

    /**
     * Turns a detected length in frames into bytes, with 400 bytes per frame (200 16-bit samples)
     * plus the start and end margins. For example, 100 frames gives (100 + 8 + 6) * 400 = 45600
     * bytes.
     */
    int calculateEpdSkipBytes(int frameCount) {
        int bytesPerFrame = 200 * 2;
        return (frameCount + PCM_START_MARGIN_FRAME + PCM_END_MARGIN_FRAME) * bytesPerFrame;

    }

    /**
     * A key that is absent or explicitly JSON null counts as missing; an empty string still
     * passes.
     */
    private boolean hasMember(JsonObject obj, final String key) {
        return obj.has(key) && !obj.get(key).isJsonNull();
    }

    /**
     * Returns 0 only if every required key is present and the boolean-like and numeric values are
     * in range. The checks run in a fixed order and stop at the first failure with MISSING_KEY or
     * INVALID_RANGE. Optional keys only log a warning when absent.
     */
    private int checkConfigValidation(String config) {
        try {
            // Malformed JSON, a non-object root, or a section that is not an object throws here or
            // at the getAsJsonObject calls. The catch below reports all of these as a missing key.
            JsonObject json_obj = new JsonParser().parse(config).getAsJsonObject();

            /* embedded_config */
            if (!hasMember(json_obj, "embedded_config")) {
                Log.e(TAG, "embedded_config key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* server_config */
            if (!hasMember(json_obj, "server_config")) {
                Log.e(TAG, "server_config key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            JsonObject embedded_json_obj = json_obj.getAsJsonObject("embedded_config");
            JsonObject server_json_obj = json_obj.getAsJsonObject("server_config");

            /* enableHybrid */
            if (!hasMember(json_obj, "enableHybrid")) {
                Log.e(TAG, "enableHybrid key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            } else {
                // getAsString turns a JSON boolean into "true" or "false", so both a boolean and a
                // lowercase string pass. "True" or "1" is rejected as out of range.
                String property = json_obj.get("enableHybrid").getAsString();
                if ("true".equals(property) || "false".equals(property)) {
                    // pass
                } else {
                    Log.e(TAG, "enableHybrid value is out of range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            /* language */
            if (!hasMember(json_obj, "language")) {
                Log.e(TAG, "language key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* triggerWord */
            if (!hasMember(embedded_json_obj, "triggerWord")) {
                Log.e(TAG, "triggerWord key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* sensitivity */
            if (!hasMember(embedded_json_obj, "sensitivity")) {
                Log.e(TAG, "sensitivity key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* cm */
            if (!hasMember(embedded_json_obj, "cm")) {
                Log.e(TAG, "cm key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* weight */
            if (!hasMember(embedded_json_obj, "weight")) {
                Log.e(TAG, "weight key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* enableHttp2 */
            if (!hasMember(server_json_obj, "enableHttp2")) {
                Log.e(TAG, "enableHttp2 key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            } else {
                String property = server_json_obj.get("enableHttp2").getAsString();
                if ("true".equals(property) || "false".equals(property)) {
                    // pass
                } else {
                    Log.e(TAG, "enableHttp2 value is out of range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            /* serverIp */
            if (!hasMember(server_json_obj, "serverIp")) {
                Log.e(TAG, "serverIp key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* serverPort */
            if (!hasMember(server_json_obj, "serverPort")) {
                Log.e(TAG, "serverPort key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* applicationName */
            if (!hasMember(server_json_obj, "applicationName")) {
                Log.e(TAG, "applicationName key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* deviceId */
            if (!hasMember(server_json_obj, "deviceId")) {
                Log.e(TAG, "deviceId key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* customKey */
            if (!hasMember(server_json_obj, "customKey")) {
                Log.e(TAG, "customKey key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            /* Optionals */
            /* internalBufferLength */
            if (!hasMember(json_obj, "internalBufferLength")) {
                Log.w(TAG, "internalBufferLength key/value is empty. Use default value");
            } else {
                // A non-numeric value throws here and ends in the catch block, not in the range
                // error.
                int internal_buffer_length = json_obj.get("internalBufferLength").getAsInt();
                if (internal_buffer_length >= 0) {
                    // pass
                } else {
                    Log.e(TAG, "internalBufferLength value is out of range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            /* bufferPollingCycle */
            if (!hasMember(json_obj, "bufferPollingCycle")) {
                Log.w(TAG, "bufferPollingCycle key/value is empty. Use default value");
            } else {
                int buffer_polling_cycle = json_obj.get("bufferPollingCycle").getAsInt();
                // It divides the detection wait, so zero is out of range too.
                if (buffer_polling_cycle > 0) {
                    // pass
                } else {
                    Log.e(TAG, "bufferPollingCycle value is out of range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            /* enablePcmDump */
            if (!hasMember(embedded_json_obj, "enablePcmDump")) {
                Log.w(TAG, "enablePcmDump key/value is empty. Use default value");
            } else {
                String property = embedded_json_obj.get("enablePcmDump").getAsString();
                if ("true".equals(property) || "false".equals(property)) {
                    // pass
                } else {
                    Log.e(TAG, "enablePcmDump value is out of range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            /* enableDebug */
            if (!hasMember(embedded_json_obj, "enableDebug")) {
                Log.w(TAG, "enableDebug key/value is empty. Use default value");
            } else {
                String property = embedded_json_obj.get("enableDebug").getAsString();
                if ("true".equals(property) || "false".equals(property)) {
                    // pass
                } else {
                    Log.e(TAG, "enableDebug value is out of range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            /* enableServerPcmDump */
            if (!hasMember(server_json_obj, "enableServerPcmDump")) {
                Log.w(TAG, "enableServerPcmDump key/value is empty. Use default value");
            } else {
                String property = server_json_obj.get("enableServerPcmDump").getAsString();
                if ("true".equals(property) || "false".equals(property)) {
                    // pass
                } else {
                    Log.e(TAG, "enableServerPcmDump value is out of range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }
            // 0 is the success code expected by onConfigure.
            return 0;
        } catch (Exception e) {
            // Any parsing or type error ends here and is mapped to LGAI_ERROR_CONFIG_MISSING_KEY,
            // whatever its real cause.
            Log.e(TAG, "Config key/value read exception");
            e.printStackTrace();
            return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
        }
    }

    @Override
    protected AIEngineCallback onCreateAIEngineCallback() {
        // Holds the lifecycle work that the overridden public create, configure, start, stop and
        // destroy methods reach through the base class.
        return new AIEngineCallback() {
            @Override
            public int onCreate() {
                // Marks the TWD stage as stopped so that the first onStart passes its
                // already-started guard.
                mFinished = true;
                mTwdEngine = new AI_TWDEngineAPI();
                // This ASR engine is only a placeholder; startServerWork destroys it if it was
                // created and replaces it on every detection.
                mAsrEngine = createAsrEngine();
                mHandler = new Handler(Looper.getMainLooper());
                mTWDEngineListener = new AI_TWDEngineListener() {
                    // The work runs on a new thread, so this callback returns at once. That thread
                    // later stops and joins the TWD polling thread.
                    public void onDetected(final int id, final int length, final String keyword) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-positive length or a missing listener drops the detection
                                // entirely, with no callback, no stop and no server work.
                                if (length <= 0 || mListener == null) {
                                    return;
                                }

                                // Restarts the margin count; from here on the TWD thread adds 1600
                                // bytes per chunk until the count reaches SENDING_MARGIN.
                                mMarginBytes = 0;
                                int index =0;
                                // Leaves the loop when enough extra audio has been fed, when a
                                // stop has set mFinished, or on timeout.
                                while (mMarginBytes < SENDING_MARGIN) {
                                    if(mFinished) {
                                        Log.i(TAG, "HTWD is stopped.");
                                        break;
                                    }
                                    // Number of polls allowed in the 200 ms limit. With a 10 ms
                                    // cycle this is 20, and since the break needs index > 20, up
                                    // to 21 sleeps of about 210 ms in total can pass.
                                    long period_ms = WAITING_LIMIT_MILLIES/mBufferPollingCycle;
                                    if(index > period_ms) {
                                        Log.i(TAG, "Waiting time out occurred! : " + period_ms);
                                        break;
                                    }
                                    try {
                                        Thread.sleep(mBufferPollingCycle);
                                    } catch (InterruptedException e) {
                                        Log.w(TAG, "onDetected run: input thread interrupted.", e);
                                    }
                                    index++;
                                }

                                // The detection is posted to the main looper, so the listener
                                // hears of it before server recognition starts. After destroy,
                                // mHandler is null and nothing is posted.
                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mListener != null) {
                                                mListener.onDetected(id, length, keyword);
                                            }
                                        }
                                    });
                                }
                                // Marks the end of the embedded stage for the timing log in
                                // onResults.
                                mTimeAsr = System.currentTimeMillis();
                                // Ends the TWD polling loop; the join below waits for its current
                                // iteration to finish before the ASR thread starts reading the
                                // same buffer.
                                mFinished = true;
                                if (mTwdEngine != null) {
                                    mTwdEngine.stop();
                                }
                                if (mTwdThread != null) {
                                    try {
                                        mTwdThread.join();
                                    } catch (InterruptedException e) {
                                        Log.d(TAG, "onDetected: " + e.getMessage());
                                    }
                                }

                                // Without hybrid mode, detection ends with the embedded result and
                                // no server request is made.
                                if (!mConfig.enableHybrid) {
                                    return;
                                }

                                // Worked example: a 100-frame keyword gives 45600 skip bytes here,
                                // and startServerWork gives the buffer 45600 + 2400 = 48000.
                                int epdSkipBytes = calculateEpdSkipBytes(length);
                                startServerWork(epdSkipBytes, keyword);
                            }
                        }).start();
                    }

                    @Override
                    public void onError(int error, String errorText) {
                        AI_HybridTWDEngineAPI.this.onError(error, errorText);
                    }
                };
                return 0;
            }

            @Override
            public int onConfigure(String config) {
                // Null or empty input is rejected before validation, with the engine's own
                // invalid-argument code.
                if (config == null || config.isEmpty()) {
                    Log.w(TAG, "configure: json string is empty.");
                    return AIEngineReturn.LGAI_HTWD_ERROR_INVALID_ARGUMENT;
                }

                // Nothing is stored or changed unless the whole config passes validation.
                int ret = checkConfigValidation(config);
                if (ret != 0) {
                    return ret;
                }

                mJsonConfig = config;

                // Gson fills HybridTwdConfig from the same JSON; a key that is missing from the
                // optional set keeps whatever default that class gives.
                Gson gson = new Gson();
                mConfig = gson.fromJson(config, new TypeToken<HybridTwdConfig>() {
                }.getType());
                if (mConfig == null) {
                    Log.w(TAG, "configure fail:NULL config: " + AIEngineReturn.LGAI_NULL_CONFIG);
                    return AIEngineReturn.LGAI_NULL_CONFIG;
                }

                String twdJsonConfig = buildTwdJsonConfig(mConfig);
                // The TWD engine is created only while it is in state NONE, so configuring again
                // reuses the engine that already exists.
                if (mTwdEngine != null && mTwdEngine.getState() == AIEngineState.NONE) {
                    ret = mTwdEngine.create();
                    if (ret != 0) {
                        Log.w(TAG, "configure fail:TWD create: " + ret);
                        return ret;
                    } else {
                        Log.v(TAG, "configure TWD engine created");
                    }
                }
                // Steps run in order (configure, set listener, inject models), and the first
                // non-zero code is returned, leaving the rest undone.
                ret = mTwdEngine.configure(twdJsonConfig);
                if (ret != 0) {
                    Log.w(TAG, "configure fail:TWD configure: " + ret);
                    return ret;
                }
                ret = mTwdEngine.setListener(mTWDEngineListener);
                if (ret != 0) {
                    Log.w(TAG, "configure fail:TWD setListener: " + ret);
                    return ret;
                }
                // Re-applies models stored by an earlier injectModels call, but only when both
                // arrays were given.
                if (mInjectedAm != null && mInjectedNet != null) {
                    ret = mTwdEngine.injectModels(new byte[][]{mInjectedAm, mInjectedNet});
                    if (ret != 0) {
                        Log.w(TAG, "configure fail:TWD injectModels: " + ret);
                        return ret;
                    }
                }

                // Polling cycle and buffer length take effect only here, so they change on the
                // next configure, not during a running session.
                mBufferPollingCycle = mConfig.bufferPollingCycle;
                mBufferLen = mConfig.internalBufferLength;
                mCircularBuffer.setBufferLen(mBufferLen);

                // Built once per configure; it is null when HTTP/2 is off, and buildAsrConfig then
                // takes the other branch.
                mAsrConfig = writeAsrConfig();

                return 0;
            }

            @Override
            public int onStart() {
                // mFinished false means a session is running, so a second start returns
                // LGAI_INVALID_STATE.
                if (!mFinished) {
                    Log.d(TAG, "Already started.");
                    return AIEngineReturn.LGAI_INVALID_STATE;
                }

                if (mListener == null) {
                    Log.w(TAG, "No listener given");
                }
                Log.d(TAG, "start");
                mTimeFull = System.currentTimeMillis();
                // Cleared before the TWD engine starts. The start failure path below sets it back
                // so that a later start is still allowed.
                mFinished = false;
                // Resets the shared buffer for the new session before any reader thread starts.
                mCircularBuffer.init();

                int ret = mTwdEngine.start();
                if (ret != 0) {
                    Log.w(TAG, "Embedded TWD start fail");
                    mFinished = true;
                    return ret;
                }

                // Polling thread for the embedded stage. It runs until mFinished is set by onStop,
                // by a failed start, or by the detection worker.
                mTwdThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!mFinished) {
                            // Returns null when less than one chunk is ready; the loop then just
                            // sleeps and tries again.
                            byte[] buffer = mCircularBuffer.getDataFromPcmBuffer(BUFFER_SIZE);
                            if(buffer != null) {
                                AudioInputData input = new AudioInputData(buffer);
                                mTwdEngine.process(input, null);
                                // Counts fed bytes only up to the margin; once past 2400 the count
                                // stops growing, which tells the detection worker it may go on.
                                if (mMarginBytes < SENDING_MARGIN) {
                                    mMarginBytes += BUFFER_SIZE;
                                }
                            }
                            try {
                                // Sleeps after every iteration, even after feeding a chunk. With
                                // the default 10 ms cycle, at most one 50 ms chunk is taken per
                                // poll.
                                Thread.sleep(mBufferPollingCycle);
                            } catch (InterruptedException e) {
                                Log.w(TAG, "run: input thread interrupted.", e);
                            }
                        }
                    }
                });
                mTwdThread.start();
                return 0;
            }

            @Override
            public int onStop() {
                Log.d(TAG, "stop");

                // The TWD thread is joined, so a quick start that follows cannot find it still
                // running. The ASR thread is joined inside stopAsr.
                mFinished = true;
                // Stopping the TWD engine before the join lets the polling thread finish its last
                // process call and exit.
                if (mTwdEngine != null) {
                    mTwdEngine.stop();
                }
                if (mTwdThread != null) {
                    try {
                        mTwdThread.join();
                    } catch (InterruptedException e) {
                        Log.d(TAG, "stop: " + e.getMessage());
                    }
                }

                // Also ends any server recognition, so one stop covers both stages.
                stopAsr();

                return 0;
            }

            @Override
            public int onDestroy() {
                Log.d(TAG, "destroy");

                // Cleared first, so that onDetected, onError and onResults stop posting to the
                // main looper from here on.
                mHandler = null;
                if (mTwdEngine != null) {
                    // A TWD destroy failure returns at once and leaves the ASR engine as it was.
                    int ret = mTwdEngine.destroy();
                    if (ret != 0) {
                        Log.w(TAG, "Embedded TWD destroy fail:" + ret);
                        return ret;
                    }
                }
                // Only an ASR engine that was actually created is destroyed; the placeholder from
                // onCreate may never have been.
                if (mAsrEngine != null && mAsrEngine.getState().isCreated()) {
                    int ret = mAsrEngine.destroy();
                    if (ret != 0) {
                        Log.w(TAG, "ASR destroy fail:" + ret);
                        return ret;
                    }
                }

                return 0;
            }

            @Override
            public int onSetListener(IEngineListener listener) {
                // A null listener is refused, so mListener keeps its previous value.
                if (listener == null) {
                    Log.e(TAG, "setListener called with null");
                    return AIEngineReturn.LGAI_HTWD_ERROR_INVALID_ARGUMENT;
                }
                // The cast throws ClassCastException if the listener is not an
                // AI_HybridTWDEngineListener.
                mListener = (AI_HybridTWDEngineListener) listener;
                return 0;
            }

            @Override
            public int onControl(String command, IEngineResult result) {
                return AIEngineReturn.LGAI_NOT_SUPPORTED_API;
            }

            @Override
            public int onProcess(IEngineInputData input, IEngineResult output) {
                if (input != null) {
                    // Only mono input is accepted; any other input type fails this cast with
                    // ClassCastException. The mono samples feed both the TWD thread and, after
                    // detection, the ASR thread.
                    MonoAudioInputData monoInput = (MonoAudioInputData) input;
                    mCircularBuffer.putDataToPcmBuffer(monoInput.getMonoMicData());
                } else {
                    return AIEngineReturn.LGAI_HTWD_ERROR_INVALID_ARGUMENT;
                }
                return 0;
            }
        };
    }

    /**
     * Builds the HTTP/2 ASR config as a fragment that lacks its opening braces and first field.
     * updateEpdSkipByte later prepends them, so the result is not valid JSON on its own. Returns
     * null when HTTP/2 is off.
     */
    private String writeAsrConfig() {
        if (!mConfig.serverConfig.enableHttp2) {
            return null;
        }

        // Its first line continues the asr data object after the epd_skip_bytes field that is
        // prepended later. %n becomes the platform line separator, and the nine %s slots are
        // filled in the order of the arguments below.
        String H2CONFIG_FORMAT =
                "      \"channels\": 1,%n      " +
                        "\"codec\": \"pcm\",%n      " +
                        "\"developerOption\": false,%n      " +
                        "\"engine\": \"none\",%n      " +
                        "\"epd\": \"server\",%n      " +
                        "\"epd_eng_off\": true,%n      " +
                        "\"epd_max_pause\": 0,%n      " +
                        "\"keyword_reject\": true,%n      " +
                        "\"language\": \"%s\",%n      " +
                        "\"n_best\": 1,%n      " +
                        "\"need_kwd_result\": true,%n      " +
                        "\"nr\": \"off\",%n      " +
                        "\"partial\": false,%n      " +
                        "\"pcm_dump\": false,%n      " +
                        "\"rate\": 16000,%n      " +
                        "\"triggerWord\": \"%s\"%n    }," +
                        "%n    \"support\": true," +
                        "%n    \"verbose\": false," +
                        "%n    \"version\": 1%n  }," +
                        "%n  \"appName\": \"%s\"," +
                        "%n  \"authToken\": \"\"," +
                        "%n  \"customKey\": \"%s\"," +
                        "%n  \"deviceID\": \"%s\"," +
                        "%n  \"deviceType\": \"sdk-dev-machine\"," +
                        "%n  \"enableHttp2\": true," +
                        "%n  \"enablePcmDump\" : false," +
                        "%n  \"pcmDumpPath\" : \"/sdcard/debug_dump\"," +
                        "%n  \"recognitionMode\": \"dictation\"," +
                        "%n  \"serverIp\": \"%s\"," +
                        "%n  \"serverPort\": %s," +
                        "%n  \"userID\": \"sample_h2_test\"," +
                        "%n  \"userAgent\": {%n    \"locale\": \"%s\"," +
                        "%n    \"model\": \"NA\"," +
                        "%n    \"os\": \"android\"," +
                        "%n    \"pcmSource\": \"file\"," +
                        "%n    \"product\": \"NA\"," +
                        "%n    \"similarityThreshold\": 0.7," +
                        "%n    \"version\": \"1.0\"%n  }," +
                        "%n  \"locale\": \"%s\"," +
                        "%n  \"nlp\": {%n    " +
                        "\"data\": {%n      " +
                        "\"country\": \"KR\"," +
                        "%n      \"deviceId\": \"DEVICE_ID_TEST\"," +
                        "%n      \"deviceTime\": \"1529108858000\"," +
                        "%n      \"function\": \"ANALYSIS\"," +
                        "%n      \"inputType\": \"SPEECH\"," +
                        "%n      \"language\": \"KOR\"," +
                        "%n      \"timeZone\": \"Asia/Seoul\"," +
                        "%n      \"trxId\": \"TRXID_TEST\"%n    }," +
                        "%n    \"support\": false," +
                        "%n    \"verbose\": false," +
                        "%n    \"version\": 1%n  }%n}";
        // The locale tag fills both the userAgent locale and the top-level locale; the first
        // language slot calls getLanguageCode again and gets the same value.
        String localeStr = getLanguageCode(mConfig.language);
        // For language KOR the language and both locale slots become ko-KR. A code outside the
        // four known ones gives null, which String.format writes as the text null.
        String asrConfig = String.format(H2CONFIG_FORMAT,
                getLanguageCode(mConfig.language),
                mConfig.embeddedConfig.triggerWord,
                mConfig.serverConfig.applicationName,
                mConfig.serverConfig.customKey,
                mConfig.serverConfig.deviceId,
                mConfig.serverConfig.serverIp,
                mConfig.serverConfig.serverPort,
                localeStr,
                localeStr
        );
        return asrConfig;
    }

    /**
     * Like start, process, stop and destroy below, this only delegates to ManagedAIEngineAPI.
     */
    @Override
    public int create() {
        return super.create();
    }

    @Override
    public int configure(String json_config) {
        return super.configure(json_config);
    }

    @Override
    public int setListener(IEngineListener listener) {
        return super.setListener(listener);
    }

    /**
     * Copies only the embedded settings and the top-level language into the TWD engine's own
     * config type; hybrid and server fields are left out.
     */
    private String buildTwdJsonConfig(HybridTwdConfig config) {
        TwdConfig twdConfig = new TwdConfig();
        twdConfig.language = config.language;
        twdConfig.triggerWord = config.embeddedConfig.triggerWord;
        twdConfig.sensitivity = config.embeddedConfig.sensitivity;
        twdConfig.cm = config.embeddedConfig.cm;
        twdConfig.noiseThreshold = config.embeddedConfig.noiseThreshold;
        twdConfig.weight = config.embeddedConfig.weight;
        twdConfig.amModelFile = config.embeddedConfig.amModelFile;
        twdConfig.netModelFile = config.embeddedConfig.netModelFile;
        twdConfig.enablePcmDump = config.embeddedConfig.enablePcmDump;
        twdConfig.enableDebug = config.embeddedConfig.enableDebug;
        twdConfig.pcmDumpPath = config.embeddedConfig.pcmDumpPath;
        return new Gson().toJson(twdConfig);
    }

    @Override
    public int start() {
        return super.start();
    }

    @Override
    public int process(IEngineInputData input, IEngineResult output) {
        return super.process(input, output);
    }

    /**
     * Returns not-supported directly, without going through the base class.
     */
    public int control(String command, IEngineResult result) {
        return AIEngineReturn.LGAI_NOT_SUPPORTED_API;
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
     * Shared error path for TWD callbacks, ASR callbacks, ASR setup failures and the ASR feed
     * thread. The listener call is posted to the main looper, while stopAsr runs at once on the
     * calling thread.
     */
    void onError(final int error, final String errorText) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // For example, -5 reaches the listener but -9 and -10 do not; in both cases
                    // the ASR stage is still stopped below.
                    if ((error > LGK_ERROR_MIN) && mListener != null) {
                        mListener.onError(error, errorText);
                    }
                }
            });
        }
        // Runs even when nothing is posted (mHandler null or a filtered code), so any error ends
        // server recognition.
        stopAsr();
    }

    void startServerWork(int epdSkipBytes, String keyword) {
        // The margin is added because the TWD thread fed that many extra bytes during the
        // detection wait.
        mCircularBuffer.setEpdSkipBytes(epdSkipBytes + SENDING_MARGIN);
        // A new ASR engine is made for each detection, and it replaces the reference from onCreate
        // or from the previous detection, which is destroyed first if it was created.
        if (mAsrEngine != null && mAsrEngine.getState().isCreated()) {
            mAsrEngine.destroy();
        }
        mAsrEngine = createAsrEngine();
        // Built before create, so a null config fails without creating the new engine.
        String asrConfig = buildAsrConfig(epdSkipBytes);
        // Every failure in this setup reaches the listener through onError.
        if (asrConfig == null) {
            Log.w(TAG, "ASR Engine fail:NULL config: " + AIEngineReturn.LGAI_NULL_CONFIG);
            onError(AIEngineReturn.LGAI_NULL_CONFIG, "ASR Engine fail:NULL config");
            return;
        }
        // Set up in order create, configure, setListener, start; each step runs only if the one
        // before returned 0.
        int ret = mAsrEngine.create();
        if (ret != 0) {
            Log.w(TAG, "ASR Engine fail:create: " + ret);
            onError(ret, "ASR Engine fail:create");
            return;
        }
        ret = mAsrEngine.configure(asrConfig);
        if (ret != 0) {
            Log.w(TAG, "ASR Engine fail:configure: " + ret);
            onError(ret, "ASR Engine fail:configure");
            return;
        }
        ret = mAsrEngine.setListener(mASREngineListener);
        if (ret != 0) {
            Log.w(TAG, "ASR Engine fail:setListener: " + ret);
            onError(ret, "ASR Engine fail:setListener");
            return;
        }
        ret = mAsrEngine.start();
        if (ret != 0) {
            Log.w(TAG, "ASR Engine fail:start: " + ret);
            onError(ret, "ASR Engine fail:start");
            return;
        }
        // Only after the engine has started does the feed thread begin draining the buffer into
        // it.
        startAudioRecognition();
    }

    /**
     * Maps the config's language codes KOR, ENG, CHN and JPN to BCP 47 tags such as en-US; any
     * other code returns null.
     */
    private String getLanguageCode(String langType) {
        String result = null;
        if (langType.equals("KOR"))
            result = Locale.KOREA.toLanguageTag();
        else if (langType.equals("ENG"))
            result = Locale.US.toLanguageTag();
        else if (langType.equals("CHN"))
            result = Locale.CHINA.toLanguageTag();
        else if (langType.equals("JPN"))
            result = Locale.JAPAN.toLanguageTag();

        return result;
    }

    /**
     * Receives server ASR callbacks; only results and errors are acted on, and the other callbacks
     * are empty.
     */
    private final AI_ASREngineListener mASREngineListener = new AI_ASREngineListener() {
        @Override
        public void onReadyForSpeech() {
            // AI Hybrid TWD 에서 사용하지 않음
        }

        @Override
        public void onBeginningOfSpeech() {
            // AI Hybrid TWD 에서 사용하지 않음
        }

        @Override
        public void onEndOfSpeech() {
            // AI Hybrid TWD 에서 사용하지 않음
        }

        @Override
        public void onResults(final Bundle results) {
            // The whole result path runs on the main looper, including stopAsr, which joins the
            // ASR feed thread there.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopAsr();
                        long timeFin = System.currentTimeMillis();
                        // Logs three spans: start to result, start to detection, and detection to
                        // result.
                        Log.d(TAG, "onResults:time full:" + (timeFin - mTimeFull) + " twd:" + (mTimeAsr - mTimeFull) + " asr:" + (timeFin - mTimeAsr));
                        mVrFinished = true;
                        String vrResult = results.getString(ResultBundleKey.RESULT_STRING);
                        // A null result string counts as failure and is still passed to the
                        // listener as null.
                        boolean isSuccess = vrResult != null && vrResult.contains(RESULT_SUCCESS);
                        if (mListener != null) {
                            mListener.onResults(isSuccess, vrResult);
                        }
                    }
                });
            }
        }

        @Override
        public void onAsrResults(Bundle results) {
            // AI Hybrid TWD 에서 사용하지 않음
        }

        @Override
        public void onKeywordResults(Bundle results) {
            // AI Hybrid TWD 에서 사용하지 않음
        }

        @Override
        public void onError(int err, String reason) {
            AI_HybridTWDEngineAPI.this.onError(err, reason);
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // AI Hybrid TWD 에서 사용하지 않음
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            // AI Hybrid TWD 에서 사용하지 않음
        }
    };

    /**
     * With HTTP/2 the stored fragment gets the skip length prepended; otherwise a fresh AsrConfig
     * is filled from the parsed config and serialized inside SpeechConfig.
     */
    String buildAsrConfig(int epdSkipBytes) {
        if (mConfig.serverConfig.enableHttp2) {
            // For 45600 skip bytes, the text starts with {"asr": {"data": {"epd_skip_bytes":
            // 45600, and then the fragment from writeAsrConfig follows.
            return updateEpdSkipByte(mAsrConfig, epdSkipBytes);
        }

        AsrConfig config = new AsrConfig();
        config.epdSkipBytes = epdSkipBytes;
        config.language = mConfig.language;
        config.triggerWord = mConfig.embeddedConfig.triggerWord;
        config.serverIp = mConfig.serverConfig.serverIp;
        config.serverPort = mConfig.serverConfig.serverPort;
        config.applicationName = mConfig.serverConfig.applicationName;
        config.deviceId = mConfig.serverConfig.deviceId;
        config.customKey = mConfig.serverConfig.customKey;
        config.enableServerPcmDump = mConfig.serverConfig.enableServerPcmDump;
        config.modelName = mConfig.serverConfig.modelName;
        config.encryptionKey = mConfig.serverConfig.encryptionKey;
        SpeechConfig speechConfig = new SpeechConfig(config);
        return new Gson().toJson(speechConfig);
    }

    /**
     * Opens the root, asr and data objects and writes the first field. The three braces are closed
     * by the fragment in config, so this only makes sense with the output of writeAsrConfig.
     */
    private String updateEpdSkipByte(String config, int epdSkipBytes) {
        StringBuilder sb = new StringBuilder("{\"asr\": {\"data\": {\"epd_skip_bytes\": ");
        sb.append(Integer.toString(epdSkipBytes));
        sb.append(",");
        sb.append(config);
        return sb.toString();
    }

    /**
     * Each call gives a new ASR engine bound to the stored context; both onCreate and every
     * detection use it.
     */
    AI_ASREngineAPI createAsrEngine() {
        return new AI_ASREngineAPI(mContext);
    }

    /**
     * Sets mVrFinished first so that the feed loop ends, then stops the engine if it is running
     * and waits for the feed thread. It may run on the main looper, the detection worker or the
     * feed thread itself.
     */
    void stopAsr() {
        mVrFinished = true;
        // Stops the engine only while it reports running, so calling this again after a stop does
        // not stop it twice.
        if (mAsrEngine != null && mAsrEngine.getState().isRunning()) {
            synchronized (mAsrEngine) {
                mAsrEngine.stop();
            }
        }
        // The ASR thread itself calls this through onError, and does not wait for itself.
        if (mAsrThread != null && mAsrThread != Thread.currentThread()) {
            try {
                mAsrThread.join();
            } catch (InterruptedException e) {
                Log.d(TAG, "stopAsr: " + e.getMessage());
            }
        }
        Log.d(TAG, "stopAsr called.");
    }

    /**
     * True while either stage is active: TWD polling (mFinished false) or server recognition
     * (mVrFinished false).
     */
    public boolean isRunning() {
        return !(mVrFinished && mFinished);
    }

    /**
     * Cleared before the thread starts, so its loop runs at least once; stopAsr or a process error
     * ends it.
     */
    void startAudioRecognition() {
        mVrFinished = false;
        mAsrThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Drains chunks back to back while data is available and sleeps only when none is
                // ready. The first process error ends the thread, and the listener hears of it
                // unless ASR was being stopped.
                while (!mVrFinished) {
                    // Reads from the same circular buffer the TWD thread used, continuing with the
                    // skip length set in startServerWork.
                    byte[] buffer = mCircularBuffer.getDataFromPcmBuffer(BUFFER_SIZE);
                    if(buffer != null) {
                        AudioInputData output = new AudioInputData(buffer);
                        int error = mAsrEngine.process(output, null);
                        if(error != 0) {
                            Log.w(TAG, "ASR Engine fail:process: " + error);
                            if (!mVrFinished) {
                                AI_HybridTWDEngineAPI.this.onError(error, "ASR Engine fail:process");
                            }
                            return;
                        }
                        // keep draining without sleeping while data is available
                        continue;
                    }
                    try {
                        Thread.sleep(mBufferPollingCycle);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mAsrThread.start();
    }

    /**
     * Package-level hook for swapping the TWD engine; onCreate creates a new one, so a swap made
     * before create does not last.
     */
    void setTwdEngine(AI_TWDEngineAPI engine) {
        mTwdEngine = engine;
    }

    /**
     * Package-level hook for the Handler that callbacks post to; onCreate and onDestroy also
     * overwrite it.
     */
    void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public int injectModels(byte[]... values) {
        // Needs at least two arrays: the first is the acoustic model and the second the network
        // model, and any further ones are ignored.
        if(values.length < 2) {
            return AIEngineReturn.LGAI_HTWD_ERROR_INVALID_ARGUMENT;
        }
        // Stored before forwarding so that the next onConfigure injects them again, even if
        // forwarding now fails.
        mInjectedAm = values[0];
        mInjectedNet = values[1];
        Log.d(TAG, "injectModels: am:" + mInjectedAm.length + " net:" + mInjectedNet.length);
        // Forwarded at once only if a TWD engine exists, which happens after onCreate.
        if (mTwdEngine != null) {
            return mTwdEngine.injectModels(
                    new byte[][]{mInjectedAm, mInjectedNet});
        }
        // Before create this reports an invalid state, yet the arrays stay stored for the
        // configure step.
        return AIEngineReturn.LGAI_INVALID_STATE;
    }
}
