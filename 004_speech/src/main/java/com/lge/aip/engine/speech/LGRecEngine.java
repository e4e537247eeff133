/*
 * Drives speech recognition over one of two paths chosen by a flag that only setConfig sets. On
 * the local path, setRecognizerIntent configures an LGRec recogniser and startListening runs a
 * thread. That thread polls LGRec for events, feeds it audio queued by putAudio through an
 * ISTAudioController, and turns events into listener callbacks. On the HTTP/2 path, setConfig
 * builds an H2Task that shares the same controller, and putAudio hands buffers to the task. Server
 * replies return as JSON through onMessage and onError. On both paths, mMessageChecker limits a
 * session to one reported error, and suppresses it once a result has arrived.
 */
package com.lge.aip.engine.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lge.aip.engine.speech.config.Settings;
import com.lge.aip.engine.speech.recorder.ISTAudioController;
import com.lge.aip.engine.speech.recorder.ISTAudioRecorderBase;
import com.lge.aip.engine.speech.util.MyDevice;
import com.lge.aip.engine.speech.util.MyLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

 /**
  * Implements H2Task's callback interface, so the H2Task built in setConfig reports connection,
  * message and error events back here.
  */
 class LGRecEngine implements H2Task.LGETaskCallbackInterface {
    private static final String TAG = "RecEngine";
    /**
     * Root directory handed to the LGRec constructor, under the device's external storage.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath()+"/heschl/";
    /**
     * Grammar name given to SetGrammar each time a local listening session starts.
     */
    private static final String GRAMMAR = "GRAM";
    /**
     * Values for mRecvEvent. EVENT_START marks a running local session, and EVENT_END marks that a
     * new one may begin.
     */
    public static final int EVENT_START = 0;
    public static final int EVENT_END = 1;

    /**
     * Created once by setRecognizerIntent and shared by the caller thread and the listening
     * thread. destroy releases it and sets it to null.
     */
    public LGRec mLGR = null;
    private int mSampleRate;
    private int mLanguage = 0;
    // ISTAudioController
    private ISTAudioController audioController;
    /**
     * Set by stopListening before speech begins. It is cleared just before the listening thread
     * starts, and it ends that thread's loop when checked.
     */
    private Boolean done = false;
    public Context m_Context;
    /**
     * Becomes true once the recorder has stopped and its queue is empty. Every later PutAudio call
     * is then flagged as the final data.
     */
    private boolean fileEnd = false;
    /**
     * Running byte and buffer counts used only for log lines. startListening resets them on the
     * local path.
     */
    private int totalBufferSize;
    private int cnt;

    /**
     * The status values are ordered, so checks such as mStatus < STATUS_BEGIN_OF_SPEECH mean
     * "speech has not begun yet".
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_READY_FOR_SPEECH = 1;
    public static final int STATUS_BEGIN_OF_SPEECH = 2;
    public static final int STATUS_END_OF_SPEECH = 3;
    public AI_ASREngineListener mRecognizerListener;

    /**
     * Decides whether setRecognizerIntent adds NLP config data. It is compared only against
     * AI_VRNLP_MODE.
     */
    protected int mAsrNlpMode = AI_ASREngineAPI.AI_VR_MODE_NONE;
    protected int mStatus = STATUS_NONE;
    /**
     * Starts as EVENT_END, so the first local start is not blocked by the guard in startListening.
     */
    protected int mRecvEvent = EVENT_END;
    /**
     * Copied from the ASR config. When false, the HTTP/2 putAudio and the listening loop each
     * sleep briefly per pass.
     */
    private boolean mKeywordReject = false;

    /**
     * Cleared at each start. Once true, onError and the error branch of onMessage report nothing
     * more for the session.
     */
    public boolean mMessageChecker = false;

    /**
     * Compared with the "type" field of HTTP/2 messages in onMessage.
     */
    public static final int ASR_MSG_WS_CONNECTED = 27;
    public static final int ASR_MSG_START_OF_VOICE = 201;   // ASR start of voice
    public static final int ASR_MSG_PARTIAL_RESULT = 32;    // ASR partial-result
    public static final int ASR_MSG_END_OF_VOICE = 203;     // ASR end of voice
    public static final int ASR_MSG_ASR_RESULT = 207;   // ASR result
    public static final int ASR_MSG_RESULT = 18;   // result

    // http2 voicetask
    private boolean enableHttp2 ;
    /**
     * 0xC8 is 200, compared with the "status" field of HTTP/2 messages.
     */
    static final int HTTP_RESPONSE_OK = 0xC8;
    private H2Task h2Task;
    private AuthToken mAuthToken;

    /**
     * Stores the listener and context and saves device information through MyDevice. No recogniser
     * exists until setRecognizerIntent runs.
     */
    public LGRecEngine(final Context m_Context, AI_ASREngineListener mRecognizerListener) {
        this.m_Context = m_Context;
        this.mRecognizerListener = mRecognizerListener;
        MyDevice.saveDeviceInfo(m_Context);
    }

    // destroy recorgnizer
    public void destroy() {
        try {
            // After this, a later setRecognizerIntent call creates a new LGRec. That new one is
            // built with mLanguage, which a past listening thread may have set to 1.
            if (mLGR != null) {
                mLGR.DestroyRecognizer();
                mLGR = null;
            }
        } catch (Exception e) {
            MyLog.d(TAG, "[destroy]Exception");
        }
    }
    // put Audio Buffer to In-stance Audio Recorder.
    public int putAudio(byte[] buffer, boolean isLast, final FileChannel chDump) {
        // HTTP/2 path. It always returns 0, and it logs a missing task or buffer instead of
        // failing.
        if(enableHttp2 == true) {
            if (h2Task != null && buffer != null) {
                if (mKeywordReject == false){
                    try {
                        // Sleeps 2 ms per buffer only when trigger-word reject is off.
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The task is given the dump channel as well, so it can record what it sends.
                h2Task.insertAudio(buffer, chDump);
                totalBufferSize += buffer.length;
                cnt++;
            } else {
                MyLog.d(TAG, "H2 [putAudioBuffer][" + cnt + "]buffer is null!!");
            }
            // A last buffer stops the controller that setConfig shared with the H2Task.
            if (isLast) {
                MyLog.d(TAG, "H2 [putAudioBuffer][" + cnt + "]isLast is true");
                audioController.stop();
            }
        } else {
            // Local mode needs a controller from startListening. It returns -1 without one, and 0
            // in all other cases. It is read once: the listening thread nulls it at end of speech.
            ISTAudioController audioController = this.audioController;
            if (audioController == null) {
                return -1;
            }
            if (buffer != null) {
                // Queue the audio data in the audio controller
                audioController.putBuffer(buffer, chDump);
                totalBufferSize += buffer.length;
                MyLog.d(TAG, "[putAudioBuffer][" + cnt + "]putAudioBuffer(" + buffer.length + "):" + totalBufferSize);
                cnt++;
            } else {
                MyLog.d(TAG, "[putAudioBuffer][" + cnt + "]buffer is null!!");
            }

            if (isLast) {
                MyLog.d(TAG, "[putAudioBuffer][" + cnt + "]isLast is true");
                audioController.stop();
            }
        }
        return 0;
    }

    /**
     * Ends a session early in one of two ways, depending on how far recognition has got.
     */
    public void stopListening() {
        try {
            if (mLGR != null) {
                // Before speech begins, setting done makes the listening loop exit on its next
                // check without a result. After that, sendEOF lets the engine finish and produce a
                // final result.
                if (mStatus < STATUS_BEGIN_OF_SPEECH) {
                    done = true;
                } else {
                    mLGR.sendEOF();
                }
            }

            // Closes the HTTP/2 task whenever one exists, whichever path is active.
            if(h2Task != null){
                h2Task.close();
            }
        } catch (Exception e) {
            MyLog.d(TAG, "[stopListening] Exception");
        }
    }

    public void setAsrNlpMode(int mode) {
        this.mAsrNlpMode = mode;
    }

    public void setRecognizerIntent(SpeechConfig config, String nlpConfig, int asrNlpMode){

        // Passes a null user agent. The four-argument form does not use that argument.
        setRecognizerIntent(config, nlpConfig,null,  asrNlpMode);
    }

    /**
     * Switches this engine to the HTTP/2 path for good, because nothing sets enableHttp2 back to
     * false. It loads the auth token from the configured file path.
     */
    public void setConfig(SpeechConfig config, String extraCommand) {
        enableHttp2 = true;
        mAuthToken = AuthToken.generateAuthTokenFromFile(config.authTokenPath);
        // mSampleRate is set only by setRecognizerIntent. If setConfig runs first, the controller
        // is built with a rate of 0.
        audioController = new ISTAudioController(mSampleRate, 16, 2);
        h2Task = new H2Task(config ,mAuthToken, extraCommand , this, audioController);
    }

    /**
     * Builds the recogniser options from config and applies them to mLGR through
     * setRecognizerOption. It also sets up the local recogniser if none exists.
     */
    public void setRecognizerIntent(SpeechConfig config, String nlpConfig ,String userAgent, int asrNlpMode) {
        setAsrNlpMode(asrNlpMode);// 0 adds the NLP config

        Bundle extra = new Bundle();
        // Fixed at 16000, matching the "rate" value that buildAsrConfig writes.
        mSampleRate = 16000 ;
        // Reuses an existing recogniser, so repeated calls only change its options.
        if (mLGR == null) {
            MyLog.d(TAG, "Creating grammar TOP " + ROOT_PATH);
            mLGR = new LGRec(ROOT_PATH, mLanguage, m_Context);
        }
        AsrConfig mVrConfig = config.asrConfig;
        mKeywordReject = mVrConfig.enableTriggerWordReject;
        JSONObject mAsrConfigObject = new JSONObject();// asr config

        // An explicit IP and port win. Otherwise only KOR and ENG have default servers. For any
        // other language the server stays as it was.
        if (!TextUtils.isEmpty(mVrConfig.serverIp) && !TextUtils.isEmpty(mVrConfig.serverPort)) {
            mLGR.setServerIP(mVrConfig.serverIp);
            mLGR.setServerPort(mVrConfig.serverPort);
        } else {
            // The "engine" value put here is replaced later by buildAsrConfig, which writes
            // mVrConfig.engineType under the same key.
            if ("KOR".equals(mVrConfig.language)) {
                mLGR.setServerIP("recognizer-one.example:9992");
                mAsrConfigObject.put("engine", "lgasr");
            } else if ("ENG".equals(mVrConfig.language)) {
                mLGR.setServerIP("recognizer-two.example:9991");
                mAsrConfigObject.put("engine", "lgasr");
            }
        }
        mLGR.setEncryptionKey(mVrConfig.encryptionKey);
        final String languageCode = AsrUtils.getLanguageCode(mVrConfig.language);
        extra.putString(Settings.EXTRA_STRING_LOCALE, languageCode);
        mAsrConfigObject.put("language", languageCode);

        extra.putString(Settings.EXTRA_STRING_RECOGNITION_MODE, mVrConfig.asrRecognitionMode);
        // The response mode decides later whether partial results reach the listener. The
        // listening loop compares getResponseMode() with "partialRecognition".
        if (mVrConfig.enableCompleteMode) {
            extra.putString(Settings.EXTRA_STRING_RESPONSE_MODE, "completeRecognition");
        } else {
            extra.putString(Settings.EXTRA_STRING_RESPONSE_MODE, "partialRecognition");
        }
        extra.putString(Settings.EXTRA_STRING_APP_NAME, mVrConfig.applicationName);
        extra.putString(Settings.EXTRA_STRING_CUSTOM_KEY, mVrConfig.customKey);
        //For Asr config
        String extra_asr_config = buildAsrConfig(mVrConfig, mAsrConfigObject);
        extra.putString(Settings.EXTRA_STRING_ASR_CONFIG_DATA, extra_asr_config);
        //For Nlp config
        if(mAsrNlpMode == AI_ASREngineAPI.AI_VRNLP_MODE){
            extra.putString(Settings.EXTRA_STRING_NLP_CONFIG_DATA, NlpClient.buildNlpConfigData(nlpConfig));
        }

        //For syn config
        String extra_syn_config = buildSynConfig();
        extra.putString(Settings.EXTRA_STRING_SYN_CONFIG_DATA, extra_syn_config);

        // User data, max pause, gain and similarity threshold are never put into the Bundle. So
        // they arrive as null strings and as 0, Bundle.getInt's default.
        mLGR.setRecognizerOption(extra.getString(Settings.EXTRA_STRING_LOCALE),
                extra.getString(Settings.EXTRA_STRING_RECOGNITION_MODE),
                extra.getString(Settings.EXTRA_STRING_RESPONSE_MODE),
                extra.getString(Settings.EXTRA_STRING_APP_NAME),
                extra.getString(Settings.EXTRA_STRING_CUSTOM_KEY),
                extra.getString(Settings.EXTRA_STRING_USER_DATA),
                extra.getInt(Settings.EXTRA_INTEGER_MAX_PAUSE_MSEC),
                extra.getInt(Settings.EXTRA_INTEGER_ADJ_GAIN),
                extra.getString(Settings.EXTRA_STRING_SIMILARITY_THRESHOLD),
                extra.getString(Settings.EXTRA_STRING_ASR_CONFIG_DATA),
                extra.getString(Settings.EXTRA_STRING_NLP_CONFIG_DATA),
                extra.getString(Settings.EXTRA_STRING_SYN_CONFIG_DATA));
    }

    /**
     * Adds the fixed codec, end-point and rate settings plus the per-config flags to the given
     * object. It returns the object as JSON text. "partial" is the inverse of enableCompleteMode.
     */
    private String buildAsrConfig(AsrConfig mVrConfig, JSONObject object){
        object.put("codec", "pcm");
        object.put("epd", "server");// end-point detection on the server
        if(mVrConfig.enableCompleteMode){
            object.put("partial", false);
        }else {
            object.put("partial", true);
        }
        object.put("rate", 16000);//sampleRate
        // Replaces any "engine" value that setRecognizerIntent set by language.
        object.put("engine", mVrConfig.engineType);
        object.put("epd_skip_bytes",mVrConfig.epdSkipBytes );
        object.put("keyword_reject", mVrConfig.enableTriggerWordReject);
        object.put("pcm_dump", mVrConfig.enablePcmDump);
        object.put("need_kwd_result", mVrConfig.enableTwdResult);
        // triggerWord is left out when null, instead of being written as a JSON null.
        if(mVrConfig.triggerWord != null){
            object.put("triggerWord",mVrConfig.triggerWord);
        }

        object.put("channels",mVrConfig.channels);
        return object.toString();
    }

    /**
     * Returns the same two fixed text and url entries on every call, whatever the config.
     */
    private String buildSynConfig(){
        JSONObject object = new JSONObject();
        object.put("text","asr result");
        object.put("url","http://xxx");
        return object.toString();
    }

    /**
     * Needs mLGR, which setRecognizerIntent creates. Before that call this throws a
     * NullPointerException.
     */
    public Intent getRecognizerIntent() {
        return (mLGR.getRecognizerOption());
    }

    /**
     * Builds the display text for a result event. It joins every result string from lgrecognizer,
     * then strips markers. The result_tmp and tmp strings are built but are not part of the return
     * value.
     */
    public String getResult(LGRec lgrecognizer, int event) {
        int cnt = lgrecognizer.GetNumberOfResults();
        String tmp = "recognition results: ";
        String result_tmp[] = new String[4];

        String rex = "\\[\\d+\\]";
        Pattern pattern = Pattern.compile(rex);
        Matcher m;
        result_tmp[0] = "####";
        result_tmp[1] = "####";
        result_tmp[2] = "####";
        result_tmp[3] = "####";
        StringBuffer resultStr = new StringBuffer();
        String showMessage = "";
        String resultMessage = "";
        // With no results, the text becomes the event name prefixed with "Error: ". The replace
        // below removes "Error:" and leaves a leading space.
        if (cnt == 0) {
            resultStr.append("Error: ");
            resultStr.append(LGRec.eventToString(event));
            tmp += "####$####$####";
        } else {
            // Each result is appended to resultStr as is. The "[digits]"-stripped copy goes only
            // into result_tmp.
            for (int i = 0; i < cnt; i++) {
                resultStr.append(lgrecognizer.GetResult(i));
                m = pattern.matcher(mLGR.GetResult(i));
                String semantic = m.replaceAll("").trim();
                result_tmp[i] = semantic;
            }
            tmp = tmp + result_tmp[0] + "$" + result_tmp[1] + "$" + result_tmp[2] + "$" + result_tmp[3];
        }
        resultMessage = resultStr.toString();
        if (resultMessage.contains("Error")) {
            resultMessage = resultMessage.replace("Error:", "");
        }
        // Example: "1. 1. hello::extra" becomes "hello". The split keeps only the text before the
        // first "::", and a "REJECTED" line is then dropped.
        showMessage = resultMessage.replace("1. 1. ", "");
        showMessage = showMessage.split("::")[0];
        showMessage = showMessage.replace("REJECTED\n", "");

        return showMessage;
    }

    /**
     * Same steps as getResult, but it reads GetASRResult instead of GetResult.
     */
    public String getASRResult(LGRec lgrecognizer, int event) {
        int cnt = lgrecognizer.GetNumberOfResults();
        String tmp = "recognition results: ";
        String result_tmp[] = new String[4];

        String rex = "\\[\\d+\\]";
        Pattern pattern = Pattern.compile(rex);
        Matcher m;
        result_tmp[0] = "####";
        result_tmp[1] = "####";
        result_tmp[2] = "####";
        result_tmp[3] = "####";
        StringBuffer resultStr = new StringBuffer();
        String showMessage = "";
        String resultMessage = "";
        if (cnt == 0) {
            resultStr.append("Error: ");
            resultStr.append(LGRec.eventToString(event));
            tmp += "####$####$####";
        } else {
            for (int i = 0; i < cnt; i++) {
                resultStr.append(lgrecognizer.GetASRResult(i));
                m = pattern.matcher(mLGR.GetASRResult(i));
                String semantic = m.replaceAll("").trim();
                result_tmp[i] = semantic;
            }
            tmp = tmp + result_tmp[0] + "$" + result_tmp[1] + "$" + result_tmp[2] + "$" + result_tmp[3];
        }
        resultMessage = resultStr.toString();
        if (resultMessage.contains("Error")) {
            resultMessage = resultMessage.replace("Error:", "");
        }
        showMessage = resultMessage.replace("1. 1. ", "");
        showMessage = showMessage.split("::")[0];
        showMessage = showMessage.replace("REJECTED\n", "");

        return showMessage;
    }

    /**
     * Returns the confidence of the first result, or -1 when there are no results. It reads the
     * rest of the scores but does not use them.
     */
    public int getConf(LGRec lgrecognizer) {
        int num = lgrecognizer.GetNumberOfResults();
        if (num == 0)
            return -1;
        int[] confArray = new int[num];
        for (int i = 0; i < num; i++)
            confArray[i] = lgrecognizer.GetConf(i);
        return confArray[0];
    }

    /**
     * Starts a session. On the HTTP/2 path it only initialises the task. On the local path it
     * starts the recorder and a listening thread that runs until a result, an error or
     * stopListening.
     */
    private void startListening() {
        mMessageChecker = false;
        if(enableHttp2 == true){
            if(h2Task != null){
                h2Task.init();
            }
        } else {
            // These resets happen before the running-session guard, so a repeated start during a
            // session still zeroes the status and counters.
            mStatus = STATUS_NONE;
            cnt = 0;
            totalBufferSize = 0;

            // Guards against two listening threads. mRecvEvent returns to EVENT_END only in the
            // thread's finally block.
            if (mRecvEvent == EVENT_START) {
                return;
            }

            // A new controller for each session. putAudio queues into it, and the thread reads
            // from it.
            audioController = new ISTAudioController(mSampleRate, 16, 2);
            MyLog.d(TAG, "audioController create....");
            audioController.start();
            if (mRecognizerListener != null) {
                mRecognizerListener.onReadyForSpeech();
            }
            mStatus = STATUS_READY_FOR_SPEECH;

            fileEnd = false;

            // Everything below runs on the new thread. Exceptions from setup reach the outer
            // catch, after the finally block has released resources.
            final Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        MyLog.i(TAG, "startListening...");
                        try {
                            {
                                // This changes mLanguage only for recognisers built later. The
                                // current mLGR was built with the earlier value.
                                mLanguage = 1;
                                // The recogniser is initialised, given contact and extra data,
                                // given the grammar, started, and then sent user data in this
                                // order, before any audio is fed.
                                mLGR.Initialize();
                                mLGR.setContactData(m_Context);
                                mLGR.setAdditionalData();
                                mLGR.SetGrammar(GRAMMAR);
                                mLGR.Start();
                                mLGR.SendUserData();
                            }

                            MyLog.d(TAG, "MSG_SHOW_LISTENING");
                            MyLog.d(TAG, "mRecvEvent:" + mRecvEvent);
                            int event = -1;
                            String result = "";
                            String asrResult = "";
                            int confidenceScoreInteger;
                            Bundle resinfo;
                            listening:
                            while (done == false && mRecvEvent == EVENT_START) {
                                event = mLGR.AdvanceFile();

                                // An incomplete event is polled again at once, with no pause and
                                // no audio fed.
                                if (event == LGRec.EVENT_INCOMPLETE) {
                                    continue;
                                }

                                // Listening has ended; only a final result is still handled
                                if (mRecvEvent != EVENT_START && event != LGRec.EVENT_RECOGNITION_RESULT) {
                                    mLGR.Stop();
                                    break;
                                }

                                if (mKeywordReject == false) {
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                        Log.w(TAG, "startListening: InterruptedException", e);
                                    }
                                }

                                // Inside this switch, plain break (need more audio and a partial
                                // result) goes on to feed the next audio buffer. Continue skips
                                // feeding and polls the engine again. Break listening ends the
                                // session and runs the finally block.
                                switch (event) {
                                    case LGRec.EVENT_NEED_MORE_AUDIO:
                                        break;

                                    // Speech onset is reported once per event. continue polls
                                    // again without feeding audio.
                                    case LGRec.EVENT_START_OF_VOICING: // beginning of speech
                                        if (mRecognizerListener != null) {
                                            mRecognizerListener.onBeginningOfSpeech();
                                        }
                                        mStatus = STATUS_BEGIN_OF_SPEECH;
                                        continue;

                                    // Finding the end of speech needs no new audio, so the loop
                                    // only polls again.
                                    case LGRec.EVENT_FINDING_END_OF_VOICING:
                                        continue;

                                    // Both events mean end of speech. The controller is released
                                    // here and set to null, so no more audio is fed. The loop
                                    // keeps polling for the result.
                                    case LGRec.EVENT_END_OF_VOICING:
                                    case LGRec.EVENT_STATUS_NOT_END_OF_VOICING: // end of speech
                                        if (mRecognizerListener != null) {
                                            mRecognizerListener.onEndOfSpeech();
                                        }
                                        mStatus = STATUS_END_OF_SPEECH;

                                        if (audioController != null) {
                                            MyLog.d(TAG, "audioController released...");
                                            audioController.stop();
                                            audioController.release();
                                            audioController = null;
                                        }
                                        // The recogniser is stopped, but the session goes on until
                                        // a result or error event ends it.
                                        mLGR.Stop();
                                        continue;

                                    // The timeouts and a closed connection stop the recogniser and
                                    // end the session with the error code shown.
                                    case LGRec.EVENT_INITTIMEOUT:
                                        mLGR.Stop();
                                        if (mRecognizerListener != null) {
                                            mRecognizerListener.onError(AI_ASREngineListener.ERROR_NETWORK_TIMEOUT,
                                                    AI_ASREngineAPI.errorToString(AI_ASREngineListener.ERROR_NETWORK_TIMEOUT));
                                        }
                                        break listening;

                                    // Partial results reach the listener only in
                                    // partialRecognition mode. break then goes on to feed the next
                                    // audio buffer.
                                    case LGRec.EVENT_RECOGNITION_PARTIAL_RESULT: // partial result
                                        if (mRecvEvent == EVENT_START) {
                                            result = getResult(mLGR, event);
                                            if (mLGR.getResponseMode().equals("partialRecognition")) {
                                                resinfo = new Bundle();
                                                resinfo.putString(ResultBundleKey.RESULT_STRING, result);
                                                resinfo.putInt(ResultBundleKey.RECOGNITION_MODE, Settings.MODE_ASR);
                                                resinfo.putBoolean(ResultBundleKey.RESULT_BOOLEAN, false);
                                                if (mRecognizerListener != null) {
                                                    mRecognizerListener.onResults(resinfo);
                                                }
                                            }
                                            // Sleeps 10 ms after each partial result, even when
                                            // the result is not delivered.
                                            SystemClock.sleep(10);
                                        }
                                        break;

                                    // The final result ends the session in every case. A known "$"
                                    // server code becomes an error callback, and anything else
                                    // goes to onResults with the confidence score.
                                    case LGRec.EVENT_RECOGNITION_RESULT: // final result
                                        if (mRecvEvent == EVENT_START) {
                                            result = getResult(mLGR, event);
                                            confidenceScoreInteger = getConf(mLGR);
                                            resinfo = new Bundle();
                                            resinfo.putString(ResultBundleKey.RESULT_STRING, result);
                                            resinfo.putInt(ResultBundleKey.CONFIDENCE_SCORE_INTEGER, confidenceScoreInteger);
                                            resinfo.putInt(ResultBundleKey.RECOGNITION_MODE, Settings.MODE_ASR);
                                            resinfo.putBoolean(ResultBundleKey.RESULT_BOOLEAN, true);
                                            MyLog.d(TAG, "### result ### = " + result);
                                            // "$NO_RESULT" and "$EMPTY_RESULT" are matched here
                                            // but not in parseResult. Other "$" text falls through
                                            // to onResults.
                                            if (result.startsWith("$")) {
                                                if (result.startsWith("$NO_AUDIO_RECVED$")) {
                                                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_NO_AUDIO_RECVED;
                                                    if (mRecognizerListener != null) {
                                                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                                                eLGASRError.getErrorDescription());
                                                    }
                                                } else if (result.startsWith("$NOT_ENOUGH_AUDIO$")) {
                                                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_NOT_ENOUGH_AUDIO;
                                                    if (mRecognizerListener != null) {
                                                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                                                eLGASRError.getErrorDescription());
                                                    }
                                                } else if (result.startsWith("$SPEEX_DECODE_ERROR$")) {
                                                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_SPEEX_DECODE_ERROR;
                                                    if (mRecognizerListener != null) {
                                                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                                                eLGASRError.getErrorDescription() + ", Detail:Miss matched codec configuration with STT Server. Turn on speex encoding.");
                                                    }
                                                } else if (result.startsWith("$MSG_HEADER_PARSE$")) {
                                                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_INVALID_PARAMETER;
                                                    if (mRecognizerListener != null) {
                                                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                                                eLGASRError.getErrorDescription() + ", Detail:message header parsing failed.");
                                                    }
                                                } else if (result.startsWith("$SERVER_ERROR_RECOGNITION_TIMEOUT$")) {
                                                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_RECOGNITION_TIMEOUT;
                                                    if (mRecognizerListener != null) {
                                                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                                                eLGASRError.getErrorDescription());
                                                    }
                                                } else if (result.startsWith("$NO_RESULT") || result.startsWith("$EMPTY_RESULT")) {
                                                    // An empty or missing result is reported as an
                                                    // error, not as an empty result.
                                                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_EMPTY_RESULT;
                                                    if (mRecognizerListener != null) {
                                                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                                                eLGASRError.getErrorDescription());
                                                    }
                                                } else {
                                                    // Here the "$" prefix matched no known code, so the
                                                    // text is still delivered as a normal result.
                                                    if (mRecognizerListener != null) {
                                                        mRecognizerListener.onResults(resinfo);
                                                    }
                                                }
                                            } else {
                                                if (mRecognizerListener != null) {
                                                    mRecognizerListener.onResults(resinfo);
                                                }
                                            }

                                            // Resets status only when the result was handled.
                                            // break listening below runs either way.
                                            mStatus = STATUS_NONE;
                                        }
                                        // Ends the loop. The finally block closes the socket,
                                        // releases audio, and allows a new start.
                                        break listening;

                                    // Waiting for the result and the end of EPD wait 100 ms without
                                    // feeding audio.
                                    case LGRec.EVENT_WAITING_RESULT:
                                        SystemClock.sleep(100);
                                        continue;

                                    // An ASR result is an intermediate text delivered through
                                    // onAsrResults. continue skips feeding audio on this pass.
                                    case LGRec.EVENT_RECOGNITION_ASR_RESULT: // ASR result
                                        if (mRecvEvent == EVENT_START) {
                                            asrResult = getASRResult(mLGR, event);
                                            resinfo = new Bundle();
                                            resinfo.putString(ResultBundleKey.RESULT_STRING, asrResult);
                                            resinfo.putInt(ResultBundleKey.RECOGNITION_MODE, Settings.MODE_ASR);
                                            resinfo.putBoolean(ResultBundleKey.RESULT_BOOLEAN, false);
                                            if (mRecognizerListener != null) {
                                                mRecognizerListener.onAsrResults(resinfo);
                                            }
                                            SystemClock.sleep(10);
                                        }
                                        // Polls again without feeding, as the keyword result case
                                        // below also does.
                                        continue;

                                    // Keyword results go to onKeywordResults and do not end the
                                    // session.
                                    case LGRec.EVENT_RECOGNITION_KEYWORD_RESULT: // keyword result
                                        if (mRecvEvent == EVENT_START) {
                                            result = getResult(mLGR, event);
                                            resinfo = new Bundle();
                                            resinfo.putString(ResultBundleKey.RESULT_STRING, result);
                                            resinfo.putInt(ResultBundleKey.RECOGNITION_MODE, Settings.MODE_ASR);
                                            resinfo.putBoolean(ResultBundleKey.RESULT_BOOLEAN, false);
                                            if (mRecognizerListener != null) {
                                                mRecognizerListener.onKeywordResults(resinfo);
                                            }
                                            SystemClock.sleep(10);
                                        }
                                        continue;

                                    case LGRec.EVENT_EPD_END:
                                        SystemClock.sleep(100);
                                        continue;

                                    case LGRec.EVENT_CONNECTION_CLOSED_BY_TIMEOUT:
                                        mLGR.Stop();
                                        if (mRecognizerListener != null) {
                                            mRecognizerListener.onError(AI_ASREngineListener.ERROR_NETWORK_TIMEOUT,
                                                    AI_ASREngineAPI.errorToString(AI_ASREngineListener.ERROR_NETWORK_TIMEOUT));
                                        }
                                        break listening;

                                    case LGRec.EVENT_CONNECTION_CLOSED_BY_AUTH:
                                        mLGR.Stop();
                                        if (mRecognizerListener != null) {
                                            mRecognizerListener.onError(AI_ASREngineListener.ERROR_SERVER,
                                                    AI_ASREngineAPI.errorToString(AI_ASREngineListener.ERROR_SERVER));
                                        }
                                        break listening;

                                    // Any other event is logged and ends the session. getResult
                                    // runs only for its side effects, and the listener gets no
                                    // callback.
                                    default:
                                        MyLog.d(TAG, "default = " + event);
                                        getResult(mLGR, event);
                                        break listening;
                                }

                                // Audio is fed only until end of speech. The end of speech cases
                                // null the controller, which also stops this block.
                                if (audioController != null && mStatus < STATUS_END_OF_SPEECH) {
                                    // Reads the next queued buffer, or null when the queue is
                                    // empty.
                                    byte[] b_buffer = audioController.getBuffer(false);
                                    // The recorder has stopped and nothing is queued. If speech
                                    // never began, the session ends with no result. Otherwise the
                                    // engine is told the total buffer count once, and fileEnd
                                    // marks all later puts as final.
                                    if (b_buffer == null && audioController.getRecorderState() == ISTAudioRecorderBase.RecorderState.STOPPED && fileEnd == false) {
                                        // mStatus here is either ready or begun, so this branch
                                        // means no speech was detected before the recorder
                                        // stopped.
                                        if (mStatus != STATUS_BEGIN_OF_SPEECH) {
                                            if (mRecognizerListener != null) {
                                                mRecognizerListener.onError(AI_ASREngineListener.ERROR_NO_RESULT,
                                                        AI_ASREngineAPI.errorToString(AI_ASREngineListener.ERROR_NO_RESULT));
                                            }
                                            // This break is outside the switch, so it leaves the
                                            // loop and the session ends through the finally block.
                                            break;
                                        } else {
                                            // Tells the engine how many buffers there are in all,
                                            // once. It is guarded by fileEnd so it is not
                                            // repeated.
                                            int totalNum = audioController.getBufferCount();
                                            MyLog.d(TAG, "putAudioBuffer Total Size:" + totalNum);
                                            fileEnd = true;
                                            MyLog.d(TAG, "b_buffer is null... state : " + audioController.getRecorderState());
                                            mLGR.setOfflineFileInfor(true, totalNum);
                                        }
                                    }

                                    // The level is the mean absolute sample value divided by 25
                                    // and capped at 100, reported for each buffer read.
                                    if (b_buffer != null) {
                                        int level = 0;

                                        // Samples are 16-bit little-endian, two bytes each. The
                                        // bytes 0x10 0x00 give 16.
                                        for (int i = 0; i < b_buffer.length / 2; i++) {
                                            ByteBuffer bb = ByteBuffer.allocate(2);
                                            bb.order(ByteOrder.LITTLE_ENDIAN);
                                            bb.put(b_buffer[i * 2]);
                                            bb.put(b_buffer[i * 2 + 1]);
                                            short sval = bb.getShort(0);
                                            level += sval >= 0 ? sval : -sval;
                                        }
                                        // Example: 160 samples with a mean absolute value of 1000
                                        // give 1000 / 25 = 40. A mean of 3000 gives 120, which is
                                        // capped to 100.
                                        level /= (b_buffer.length / 2);
                                        level /= 25;

                                        level = (level > 100) ? 100 : level;
                                        if (mRecognizerListener != null) {
                                            mRecognizerListener.onRmsChanged(level);
                                        }
                                    }

                                    try {
                                        // No audio is queued yet, so the loop polls the engine
                                        // again without feeding.
                                        if (b_buffer == null) {
                                            MyLog.d(TAG, "b_buffer is null!!");
                                            continue;
                                        }

                                        // Once fileEnd is set, every buffer put is marked as the
                                        // final data.
                                        mLGR.PutAudio(b_buffer, 0, b_buffer.length, fileEnd);
                                    } catch (Exception e) {
                                        // A failed put stops the recogniser, reports an audio error
                                        // and ends the session.
                                        MyLog.w(TAG, "Listening thread:" + e.getMessage());
                                        mLGR.Stop();
                                        if (mRecognizerListener != null) {
                                            mRecognizerListener.onError(AI_ASREngineListener.ERROR_AUDIO,
                                                    AI_ASREngineAPI.errorToString(AI_ASREngineListener.ERROR_AUDIO));
                                        }
                                        break;
                                    }
                                }
                            }
                        } finally {
                            // Runs on every exit from the loop, including the case where setup
                            // throws. The close and release steps are wrapped so a failure there
                            // still reaches the reset below.
                            try {
                                mLGR.onSocketClose();
                                if (audioController != null) {
                                    MyLog.d(TAG, "audioController released...");
                                    audioController.stop();
                                    audioController.release();
                                    audioController = null;
                                }
                            } catch (Exception e) {
                                MyLog.d(TAG, "in Finally, recorder stop, release fail!!!");
                            }
                            // Reopens startListening for a new session.
                            mRecvEvent = EVENT_END;
                        }
                    } catch (Exception e) {
                        // Only exceptions that escape the finally block's own handling reach here.
                        // They are logged and nothing is reported to the listener.
                        MyLog.w(TAG, "Listening Thread 2:" + e.getMessage());
                    }
                }
            });
            // The session counts as running from here, so a second start returns at the guard
            // above, and a stop request made while the thread still sets up is kept.
            mRecvEvent = EVENT_START;
            // Cleared right before the thread starts. A stopListening call before this point is
            // overwritten.
            done = false;
            thread.start();
        }
    }

    /**
     * Replaces the listener for all later callbacks on both paths.
     */
    void setListener(AI_ASREngineListener listener) {
        this.mRecognizerListener = listener;
    }

    /**
     *  send Audio stream to START
     */
    public void start() {
        // Both paths start here. Which one runs depends on whether setConfig has been called.
        startListening();
    }

    // Http 2 Voicetask response
    @Override
    public void onConnected() {
    }

    /**
     * Http 2 Voicetask response
     */
    @Override
    public void onMessage(final String message) {
        // Handles one JSON message from the HTTP/2 task. Exceptions, including a missing field,
        // are caught and printed, so a bad message is dropped.
        try {
            MyLog.d(TAG, "onMessage: " + message);

            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = (JSONObject) jsonParser.parse(message);

            // json-simple gives whole numbers as Long. For a non-negative value that fits in an
            // int, hashCode equals the value, so 200 stays 200.
            int status = jsonObject.get("status").hashCode();
            int type = jsonObject.get("type").hashCode();

            MyLog.d(TAG, "status: " + status + ", type: " + type);

            // A message with status 200 carries data. The connection message starts the voice
            // channel, and other types carry a "message" text.
            if (status == HTTP_RESPONSE_OK) {
                if (jsonObject.get("type") == null) { //type null -> return
                    MyLog.d(TAG, "type: null");
                    return;
                }
                // Messages without "data" are ignored.
                Object obj = jsonObject.get("data");
                if (obj == null) {
                    return;
                }

                // "data" is parsed again from its text form, so it can be a nested object.
                JSONObject jsonObjectData = (JSONObject) jsonParser.parse(obj.toString());

                // The connection message carries the service ID that the voice channel needs. The
                // listener is told it is ready only after that.
                if (type == ASR_MSG_WS_CONNECTED) {
                    String serviceid = jsonObjectData.get("serviceid").toString();
                    MyLog.d(TAG, "serviceID: " + serviceid);

                    h2Task.startVoiceChannel(serviceid);
                    mRecognizerListener.onReadyForSpeech();
                    MyLog.d(TAG, "onReadyForSpeech");
                    return;
                }

                // Read for every type other than the connection message. A missing "message" field
                // throws and is caught below.
                String results = jsonObjectData.get("message").toString(); // get ASR results
                MyLog.d(TAG, "results:type: " + type + " message: " + results);
                switch (type) {
                    case ASR_MSG_START_OF_VOICE:
                        MyLog.d(TAG, "ASR_MSG_START_OF_VOICE");
                        mRecognizerListener.onBeginningOfSpeech();
                        break;

                    case ASR_MSG_END_OF_VOICE:
                        MyLog.d(TAG, "ASR_MSG_END_OF_VOICE");
                        mRecognizerListener.onEndOfSpeech();
                        break;

                    // The partial text is delivered raw, without parseResult. It also sets
                    // mMessageChecker, so later errors in this session are not reported.
                    case ASR_MSG_PARTIAL_RESULT: {
                        MyLog.d(TAG, "ASR_MSG_PARTIAL_RESULT result : " + results);
                        Bundle resinfo = new Bundle();
                        resinfo.putString(ResultBundleKey.RESULT_STRING, results);
                        resinfo.putBoolean(ResultBundleKey.RESULT_BOOLEAN, false);
                        mRecognizerListener.onResults(resinfo);
                        mMessageChecker = true;
                    }
                    break;

                    // A null from parseResult means a server error code was already reported, so
                    // no result is sent.
                    case ASR_MSG_ASR_RESULT: {
                        MyLog.d(TAG, "ASR_MSG_ASR_RESULT");
                        String result = parseResult(results);
                        MyLog.d(TAG, "ASR_MSG_ASR_RESULT result : " + result);
                        Bundle resinfo = new Bundle();
                        resinfo.putString(ResultBundleKey.RESULT_STRING, result);
                        resinfo.putBoolean(ResultBundleKey.RESULT_BOOLEAN, true);
                        if (result != null) {
                            mRecognizerListener.onAsrResults(resinfo);
                        }
                        break;
                    }

                    // The final result ends the HTTP/2 session. The checker is set and the task is
                    // closed even when parseResult returned null.
                    case ASR_MSG_RESULT: {
                        String result = parseResult(results);
                        Bundle resinfo = new Bundle();
                        resinfo.putString(ResultBundleKey.RESULT_STRING, result);
                        resinfo.putBoolean(ResultBundleKey.RESULT_BOOLEAN, true);
                        if (result != null) {
                            mRecognizerListener.onResults(resinfo);
                        }
                        mMessageChecker = true;
                        // Closing here follows the final result, so audio sent after it is not
                        // used.
                        h2Task.close();
                    }
                    break;
                }

            } else if (status == 3007) {
                // H2Task refreshes a token that expires while connecting; an expiry that still
                // reaches here ends the session with an error.
                MyLog.i(TAG, "Token expired after refreshing");
                onError(status, String.valueOf(jsonObject.get("message")));
                h2Task.close();
            } else {
                // Error statuses other than 3007 go here. They are reported only when the listener
                // exists and no error or result came earlier.
                if (mRecognizerListener == null) {
                    MyLog.d(TAG, "mRecognizerListener: null");
                    return;
                }

                if (jsonObject.get("type") == null) { // type null -> return
                    MyLog.d(TAG, "type: null");
                    return;
                }

                String ErrorMessage = jsonObject.get("message").toString();
                if (status != 0  && !mMessageChecker) {
                    MyLog.d(TAG, "msg result:" + ErrorMessage);
                    // The listener gets the message type as the error code, not the status, with
                    // the server's message text.
                    mRecognizerListener.onError(type, ErrorMessage);
                    mMessageChecker = true;
                    h2Task.close();
                }
            }
        } catch (RuntimeException re) {
            re.printStackTrace();

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Http 2 response for error
     */
    @Override
    public void onError(int code, String reason) {
        // Reports at most one error per session. The listener must be set, because it is not
        // checked for null here.
        if (!mMessageChecker) {
            mRecognizerListener.onError(code, reason);
            mMessageChecker = true;
        }
    }

    /**
     * Parses an Http 2 result and reports server errors it carries. Null means the result was a
     * known server error code, already reported.
     */
    private String parseResult(String jsonResult) {
        // Turns the speechList array in an HTTP/2 result into plain text. Other JSON is returned
        // as is. Text that is not a JSON object throws a ClassCastException, which reaches
        // onMessage's handler.
        String resultArray = null;
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(jsonResult);
            // With no speechList, or on a parse error, the text is returned unchanged.
            JSONArray jsonResultArray = (JSONArray) jsonObject.get("speechList");
            if (jsonResultArray == null) {
                return jsonResult;
            }
            // Example: ["hello"] becomes hello, because the "[\"" and "\"]" around the single
            // entry are removed.
            resultArray = jsonResultArray.toString();
            resultArray = resultArray.replace("[\"", "");
            resultArray = resultArray.replace("\"]", "");

            // Known server error codes are reported to the listener instead of returned. Any other
            // "$" prefix is delivered as a result.
            if (resultArray.startsWith("$")) {

                // Each matched code is reported once to the listener. It returns null whether or
                // not a listener is set.
                if (resultArray.startsWith("$NO_AUDIO_RECVED$")) {
                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_NO_AUDIO_RECVED;
                    if (mRecognizerListener != null) {
                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                eLGASRError.getErrorDescription());
                        MyLog.d(TAG, "$NO_AUDIO_RECVED$");
                    }
                } else if (resultArray.startsWith("$NOT_ENOUGH_AUDIO$")) {
                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_NOT_ENOUGH_AUDIO;
                    if (mRecognizerListener != null) {
                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                eLGASRError.getErrorDescription());
                        MyLog.d(TAG, "$NOT_ENOUGH_AUDIO$");
                    }
                } else if (resultArray.startsWith("$SPEEX_DECODE_ERROR$")) {
                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_SPEEX_DECODE_ERROR;
                    if (mRecognizerListener != null) {
                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                eLGASRError.getErrorDescription() + ", Detail:Miss matched codec configuration with STT Server. Turn on speex encoding.");
                        MyLog.d(TAG, "$SPEEX_DECODE_ERROR$");
                    }
                } else if (resultArray.startsWith("$MSG_HEADER_PARSE$")) {
                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_INVALID_PARAMETER;
                    if (mRecognizerListener != null) {
                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                eLGASRError.getErrorDescription() + ", Detail:message header parsing failed.");
                        MyLog.d(TAG, "$MSG_HEADER_PARSE$");
                    }
                } else if (resultArray.startsWith("$SERVER_ERROR_RECOGNITION_TIMEOUT$")) {
                    LGASRErrors.eLGASRError eLGASRError = LGASRErrors.eLGASRError.SERVER_ERROR_RECOGNITION_TIMEOUT;
                    if (mRecognizerListener != null) {
                        mRecognizerListener.onError(eLGASRError.getErrorCode(),
                                eLGASRError.getErrorDescription());
                        MyLog.d(TAG, "$SERVER_ERROR_RECOGNITION_TIMEOUT$");
                    }
                } else {
                    // Text with an unknown "$" prefix is returned as a normal result.
                    return resultArray;
                }

                MyLog.d(TAG, "$$$ ");
                // The null return tells onMessage to send no result for this message.
                return null;
            }
        } catch (ParseException e) {
            MyLog.d(TAG, "JSONParser  :" + e);
            // On invalid JSON, the original text is used as the result.
            resultArray = jsonResult;
        }
        MyLog.d(TAG, "parseResult resultArray: " + resultArray);
        return resultArray;
    }
}
