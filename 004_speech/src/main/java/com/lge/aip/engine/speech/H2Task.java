/*
 * Runs one speech recognition session over a DownChannel: init() builds the channel and starts
 * connecting, startVoiceChannel() starts a thread whose run() begins recognition and then blocks
 * on a command queue, and close() stops the audio and closes the channel. Channel events arrive in
 * eventListener, which refreshes an expired token and reconnects, passes messages and errors to
 * the task listener, and queues end markers to wake run(). A forward-only state machine, shared by
 * run(), the callbacks and close(), decides which of these steps still apply.
 */
package com.lge.aip.engine.speech;

import android.util.Log;

import com.lge.aip.engine.speech.recorder.ISTAudioController;
import com.lge.aip.engine.speech.sdk.DownChannel;
import com.lge.aip.engine.speech.sdk.EventListener;
import com.lge.aip.engine.speech.util.MyLog;

import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class H2Task implements Runnable {
    private static final String TAG = H2Task.class.getSimpleName();
    /**
     * Because of the || true this is true whatever BuildConfig.DEBUG holds, so every state change
     * is logged with its caller.
     */
    static final boolean DEBUG = BuildConfig.DEBUG || true;
    private final SpeechConfig mConfig;
    private final AuthToken authToken;
    private final String msgJson;

    /**
     * asr control command pool
     */
    private BlockingQueue<byte[]> commandPool;
    /**
     * Every command put in commandPool is this marker; run() takes it only to wake up and recheck
     * the state, never reading the bytes.
     */
    private static final String COMMAND_END = "end";
    private ISTAudioController audioController;
    private DownChannel downChannel = null;

    private final LGETaskCallbackInterface mLGETaskEventListener;
    /**
     * Message type that queues the end marker to wake run(); the message is still passed on to the
     * task listener.
     */
    private static final int NLP_RESULT = 18;
    private String serviceID;

    private enum State {
        NONE(0),
        CONNECTING_WS(1),
        REFRESHING_TOKEN(2),
        RECONNECTING_WS(3),
        CONNECTED_WS(4),
        LISTENING(5),
        STOPPING(6),
        STOPPED(7),
        CLOSED(8);

        int step;

        State(int i) {
            step = i;
        }

        /**
         * Accepts the same step or any later one: LISTENING (5) may go to STOPPING (6) or stay
         * LISTENING, but STOPPED (7) to CONNECTED_WS (4) is refused.
         */
        public boolean canMoveTo(State toBe) {
            return step <= toBe.step;
        }
    }

    static class H2State {
        private State state;

        public H2State() {
            state = State.NONE;
        }

        /**
         * Returns whether the move was made; a refused move leaves the state unchanged and is only
         * logged.
         */
        public boolean setState(State toBe) {
            String debugInfo = new String();

            if (DEBUG) {
                // Index 1 of the stack trace is the method that called setState, so the log names
                // the caller and its source position.
                StackTraceElement element = new Exception().getStackTrace()[1];
                debugInfo =
                        String.format(" %s()(%s:%d)", element.getMethodName(),
                                element.getFileName(), element.getLineNumber());
            }
            if (state.canMoveTo(toBe)) {
                if (DEBUG) Log.v(TAG, "set State " + state + " -> " + toBe + debugInfo);
                state = toBe;
                return true;
            } else {
                if (DEBUG) Log.v(TAG, "Ignore State " + state + " -> " + toBe + debugInfo);
            }
            return false;
        }

        public boolean isListening() {
            return state == State.LISTENING;
        }

        public boolean is(State comparedTo) {
            return state == comparedTo;
        }
    }

    H2State state;

    public interface LGETaskCallbackInterface {
        void onConnected();
        void onMessage(String message);
        void onError(int code, String msg);
    }


    /**
     * The command queue is created only here and is reused across sessions, while init() replaces
     * the state.
     */
    public H2Task(SpeechConfig config, AuthToken token, String msg,
                  LGETaskCallbackInterface LGETaskEventListener,
                  ISTAudioController audioController) {
        commandPool = new LinkedBlockingQueue<>();

        mConfig = config;
        authToken = token;
        msgJson = msg;
        mLGETaskEventListener = LGETaskEventListener;
        this.audioController = audioController;
        state = new H2State();
    }

    /**
     * Returns the result of DownChannel.init; replies then arrive through eventListener, where the
     * CONNECTING_WS state lets an expired-token reply start a refresh.
     */
    public boolean init() {
        downChannel = new DownChannel(mConfig.serverIp, mConfig.getPort(),
                mConfig.voicePath, mConfig.controlPath,
                authToken, msgJson, eventListener);
        // Each session starts from NONE: the state never goes back, so the closed state of the
        // previous session would keep this one from ever listening.
        state = new H2State();
        state.setState(State.CONNECTING_WS);
        boolean result = downChannel.init(mConfig.deviceID);
        return result;
    }

    /**
     * If close() has already moved the state past CONNECTED_WS, this move is refused and the new
     * thread's run() skips recognition.
     */
    void startVoiceChannel(String serviceID) {
        this.serviceID = serviceID;
        state.setState(State.CONNECTED_WS);
        Thread thread = new Thread(this);
        thread.start();
    }

    public void insertAudio(byte[] audioBuffer, FileChannel chDump) {
        if (audioBuffer == null)
            return;

        audioController.putBuffer(audioBuffer, chDump);
    }


    @Override
    public void run() {
        MyLog.d(TAG, "H2Task start");

        // If close() already ran, the state is past CONNECTED_WS and recognition is not started.
        // The loop is then skipped and close() returns at once. Holding the lock keeps close()
        // from running between the check and the start.
        synchronized (this) {
            if (state.is(State.CONNECTED_WS) && downChannel != null) {
                downChannel.startSpeechRecognizer(audioController, serviceID);
                state.setState(State.LISTENING);
            }
        }

        // Wait for a command; any command ends listening once the state has changed.
        while (state.is(State.LISTENING)) {
            try {
                // The taken marker is discarded and the loop condition alone decides, so a marker
                // queued while still LISTENING, such as on an NLP result, only makes it wait
                // again.
                commandPool.take();
            } catch (InterruptedException e) {
                MyLog.w(TAG, "H2Task::run::close InterruptedException");
            }
        }
        close();
    }

    /**
     * Synchronized with run()'s start block; the STOPPING/STOPPED check makes a second call from
     * run(), onClosed or onError do nothing.
     */
    public synchronized void close() {
        if (state.is(State.STOPPING) || state.is(State.STOPPED)) {
            Log.d(TAG, "Already closing");
            return;
        }
        state.setState(State.STOPPING);
        Log.d(TAG, "closing");

        audioController.stop();
        audioController.release();

        if (!commandPool.isEmpty())
            commandPool.remove();

        if (downChannel != null) {
            downChannel.close();
            downChannel = null;
        }

        state.setState(State.STOPPED);
        // run() waits for a command to see the state; without one it would wait on into the next
        // session and close that session's channel when it woke.
        commandPool.offer(COMMAND_END.getBytes(StandardCharsets.UTF_8));
    }

    private EventListener eventListener = new EventListener() {
        static final int HTTP_RESPONSE_EXPIRED = 3007;

        @Override
        public void onConnected(int code) {
            try {
                // Only code 101 is passed on to the task listener; any other code is just logged,
                // and exceptions thrown by the listener are caught and logged.
                if (code == 101) {
                    Log.v(TAG, "Connected...");
                    mLGETaskEventListener.onConnected();
                } else {
                    Log.w(TAG, "onConnected: error:" + code);
                }
            } catch(Exception e) {
                Log.d(TAG, "onConnected: " + e.getMessage());
            }
        }

        @Override
        public void onMessage(String message) {
            try {
                JSONParser jsonParser = new JSONParser();
                JSONObject jsonObject = (JSONObject) jsonParser.parse(message);
                if (jsonObject.get("type") == null) {
                    return;
                }
                // json-simple parses numbers as Long, whose hashCode equals the value for small
                // non-negative numbers, so a status of 3007 matches; any other status falls
                // through and is forwarded.
                if (state.is(State.CONNECTING_WS)) {
                    /// token is expired.
                    if (HTTP_RESPONSE_EXPIRED == jsonObject.get("status").hashCode()) {
                        MyLog.d(TAG, "Token expired. refreshing it.");
                        state.setState(State.REFRESHING_TOKEN);
                        // request token refresh to wait
                        refreshToken();
                        return;
                    }
                } else if (state.is(State.REFRESHING_TOKEN)) {
                    if (authToken == null) {
                        Log.w(TAG, "Abnormal case! authToken is not ready");
                        return;
                    }
                    // A reply that updateToken rejects falls through and is handled below as an
                    // ordinary message.
                    if (authToken.updateToken(message)) {
                        // reconnect with a new token.
                        state.setState(State.RECONNECTING_WS);
                        // RECONNECTING_WS is not CONNECTING_WS, so an expired status on this
                        // second connection does not start another refresh.
                        downChannel.init(mConfig.deviceID);
                        return;
                    }
                }
                // The type is read through hashCode, so a numeric type of 18 matches NLP_RESULT.
                int decType = jsonObject.get("type").hashCode();

                if (decType == NLP_RESULT) {
                    Log.d(TAG, "insertAudio stop : " + message);
                    commandPool.put(COMMAND_END.getBytes(StandardCharsets.UTF_8));
                }

                mLGETaskEventListener.onMessage(message);

            } catch (InterruptedException e) {
                Log.w(TAG, "onClosed InterruptedException", e);
            } catch (ParseException e) {
                Log.w(TAG, "onClosed ParseException", e);
            }
        }

        @Override
        public void onClosed(int code, String reason) {
            MyLog.d(TAG, "onClosed: " + reason);
            // The channel has ended, so a session still listening ends with it.
            if (state.isListening()) {
                close();
            }
            try {
                // close() offers its own marker; this put adds one more, so run() wakes even when
                // close() was skipped because the session was not listening.
                commandPool.put(COMMAND_END.getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                Log.w(TAG, "onClosed InterruptedException", e);
            }
        }

        @Override
        public void onError(int code, String reason) {
            MyLog.d(TAG, "onError: " + reason);
            // The task listener hears the error before the session ends.
            mLGETaskEventListener.onError(code, reason);
            if (state.isListening()) {
                close();
            }
            try {
                commandPool.put(COMMAND_END.getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                Log.w(TAG, "onClosed InterruptedException", e);
            }
        }
    };

    /**
     * Sends a type 2002 request holding the refresh token and config values, whose reply is
     * handled in onMessage under REFRESHING_TOKEN; authToken and downChannel must be set.
     */
    private void refreshToken() {
        JSONObject obRoot = new JSONObject();
        JSONObject obMsg = new JSONObject();

        obRoot.put("type", 2002);
        // obMsg is put before it is filled, but the root holds the same object, so the fields
        // added below still appear in toJSONString.
        obRoot.put("message", obMsg);

        obMsg.put("x-app-name", mConfig.appName);
        obMsg.put("x-custom-key", mConfig.customKey);
        obMsg.put("x-app-locale", mConfig.locale);

        obMsg.put("grantType", "refresh_token");
        obMsg.put("refreshToken", authToken.getRefreshToken());
        obMsg.put("clientId", mConfig.deviceID);

        String msg = obRoot.toJSONString();
        // Only the send result is logged; a failed send leaves the state at REFRESHING_TOKEN.
        boolean result = downChannel.refreshToken(msg);
        MyLog.d(TAG, "Requesting refresh / result = " + result);
    }
}
