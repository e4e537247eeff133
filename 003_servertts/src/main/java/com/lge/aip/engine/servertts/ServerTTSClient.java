package com.lge.aip.engine.servertts;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends one HTTPS GET per sentence to the configured TTS server and streams the response body back
 * to the listener in chunks. setConfig and setListener must both be called before getVoice, which
 * throws IllegalStateException otherwise. getVoice checks the parameters, builds the URL from the
 * config, opens the connection, then reports state changes and each audio chunk or error through
 * the listener on the calling thread. mState is kept across calls, and the listener hears only
 * transitions to a different state.
 */
class ServerTTSClient {
    private static final String TAG = "STTS-Client";
    private static final boolean DEBUG = false;
    /**
     * One 1 MiB array per request; each chunk passed to the listener is at most this many bytes.
     */
    private static final int MAX_BUFFER_LENGTH = 1024 * 1024;
    /**
     * Maps the engine's language codes to the names the server expects, such as ENG to English.
     */
    private static final Map<String, String> sMapLanguage = createLanguageMap();

    private String mServerCertKey;
    private String mServerAddress;
    private ISTTSListener mListener;
    private STTSConfig mConfig;
    private String mSentenceToSpeech;

    /**
     * Kept across getVoice calls, so a state equal to the last one reported is not announced
     * again.
     */
    private int mState = ISTTSListener.AI_STTS_CB_INIT;

    private static Map<String, String> createLanguageMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(STTSEngine.TTS_LANGUAGE_KOREAN, "Korean");
        map.put(STTSEngine.TTS_LANGUAGE_ENGLISH, "English");
        return map;
    }

    /**
     * Records and reports the new state only when it differs from the current one and a listener
     * is set; otherwise the stored state stays as it was.
     */
    private void setState(int state) {
        int oldState = this.mState;
        if (state != oldState && mListener != null) {
            switch (state) {

                default: {
                    this.mState = state;
                    mListener.onStateChanged(state);
                    break;
                }
            }
        }
    }

    /**
     * Key and address are copied now, while the other settings are read from the config object
     * each time a URL is built.
     */
    void setConfig(STTSConfig config) {
        mServerCertKey = config.getKeyValue();
        mServerAddress = config.getServerAddress();
        mConfig = config;
    }

    void setListener(ISTTSListener listener) {
        this.mListener = listener;
    }

    ISTTSListener getListener() {
        return mListener;
    }

    /**
     * Connect timeout in milliseconds, so 100 seconds; it covers only opening the connection.
     */
    private static final int SERVER_TIMEOUT = 100000;

    private URL getTTSServerUrl() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority(mServerAddress)
                .appendPath("tts")
                .appendQueryParameter("key", mServerCertKey)
                .appendQueryParameter("text", mSentenceToSpeech)
                .appendQueryParameter("language", sMapLanguage.get(mConfig.getLanguage()));

        if (STTSEngine.TTS_TEXT_TYPE_SSML.equals(mConfig.getTextType())) {
            builder.appendQueryParameter("text-type", STTSEngine.TTS_TEXT_TYPE_SSML);
        }

        if (mConfig.getVoiceType() != null) {
            builder.appendQueryParameter("voice", mConfig.getVoiceType());
        }

        if (mConfig.getSpeed() != null) {
            builder.appendQueryParameter("speed", mConfig.getSpeed());
        }

        if (mConfig.getVolume() != null) {
            builder.appendQueryParameter("volume", mConfig.getVolume());
        }

        if (mConfig.getPitch() != null) {
            builder.appendQueryParameter("pitch", mConfig.getPitch());
        }

        if (mConfig.getFormat() != null) {
            builder.appendQueryParameter("format", mConfig.getFormat());
        }

        if (mConfig.getEffect() != null) {
            builder.appendQueryParameter("effect", mConfig.getEffect());
        }

        if (mConfig.getPrivacy() != null) {
            builder.appendQueryParameter("privacy", mConfig.getPrivacy());
        }

        builder.build();

        URL url = null;
        try {
            // On a MalformedURLException this returns null, and getVoice then ends without any
            // callback.
            url = new URL(builder.toString());
        } catch (MalformedURLException e) {
            Log.w(TAG, "getTTSServerUrl: MalformedURLException", e);
        }

        return url;
    }

    /**
     * Blocks for the whole request and reports only through the listener: parameter errors give
     * ERROR then return, an HTTP status other than 200 gives ERROR with that status then returns,
     * and otherwise PROCESS, one result per chunk, and finally DONE. An IOException or an empty
     * body adds an ERROR result before DONE.
     */
    void getVoice(String sentence) {
        // Stored before the checks because checkParams and getTTSServerUrl read the sentence from
        // this field.
        this.mSentenceToSpeech = sentence;

        if (mConfig == null) {
            throw new IllegalStateException("Config has not been set");
        }

        if (mListener == null) {
            throw new IllegalStateException("Listener has not been set");
        }

        int err = checkParams();
        if (err != STTSResult.REQUEST_PROCESSED) {
            setState(ISTTSListener.AI_STTS_CB_ERROR);
            mListener.onBufferReceived(new STTSResult(err, "Invalid parameter"));
            return;
        }

        URL url = getTTSServerUrl();
        if (url == null)
            return;

        int totalSize = 0;
        long tick = SystemClock.uptimeMillis();

        try {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(SERVER_TIMEOUT);
            connection.setUseCaches(false);

            HttpURLConnection httpCon = (HttpURLConnection) connection;

            // getResponseCode sends the request and waits for the status line, so connection
            // failures surface here as IOException.
            if (httpCon.getResponseCode() != HttpURLConnection.HTTP_OK) {
                setState(ISTTSListener.AI_STTS_CB_ERROR);
                // The result code is the HTTP status itself, for example 404, and the message is
                // the server's reason phrase.
                mListener.onBufferReceived(new STTSResult(httpCon.getResponseCode(), httpCon.getResponseMessage()));
                return;
            }

            // The server's "version" header, possibly null, becomes the message of every data
            // chunk.
            String serverVersion = connection.getHeaderField("version");

            printHeaders(connection.getHeaderFields());

            setState(ISTTSListener.AI_STTS_CB_PROCESS);

            InputStream inputStream = connection.getInputStream();

            byte[] buffer = new byte[MAX_BUFFER_LENGTH];
            int bufferLength = 0;

            // Each read fills the same array, so a listener that keeps a chunk must copy its first
            // length bytes before returning; the loop ends at end of stream.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                totalSize += bufferLength;
                STTSResult sttsResult = new STTSResult(buffer, bufferLength, serverVersion);
                mListener.onBufferReceived(sttsResult);
            }
        } catch (IOException e) {
            Log.w(TAG, "Exception during connection", e);
            // Setting err makes the empty-response check below skip, so an exception yields one
            // error result, not two.
            err = STTSResult.ERR_STOPPED_BY_EXCEPTION;
            setState(ISTTSListener.AI_STTS_CB_ERROR);
            mListener.onBufferReceived(new STTSResult(err, e.getMessage()));
        }

        // A 200 response with an empty body, say after 250 ms, reports ERR_SERVER_NO_RESPONSE with
        // "(response time : 250 ms)".
        if (err == STTSResult.REQUEST_PROCESSED && totalSize == 0) {
            setState(ISTTSListener.AI_STTS_CB_ERROR);
            mListener.onBufferReceived(
                    new STTSResult(STTSResult.ERR_SERVER_NO_RESPONSE, "No result received. (response time : "
                            + (SystemClock.uptimeMillis() - tick) + " ms)"));
        }

        // Reached after a completed download and also after the IOException and empty-body errors.
        setState(ISTTSListener.AI_STTS_CB_DONE);
    }

    private void printHeaders(Map<String, List<String>> headers) {
        final Set<Map.Entry<String, List<String>>> entryset = headers.entrySet();
        for (Map.Entry<String, List<String>> entry : entryset) {
            String key = entry.getKey();
            // HttpURLConnection keys the status line under null, so it is logged without a name
            // prefix.
            Log.d(TAG, "Header : " + (key == null ? "" : key + ": ") + flat(headers.get(key)));
        }
    }

    /**
     * Joins the values with a space after each one, so ["a","b"] gives "a b " and a null list
     * gives an empty string.
     */
    private String flat(List<String> values) {
        if (values == null)
            return "";

        final StringBuilder b = new StringBuilder();
        for (String value : values) {
            b.append(value).append(" ");
        }
        return b.toString();
    }

    /**
     * Checks key, address, listener and sentence in that order and returns only the first failure;
     * an empty sentence and one longer than MAX_TEXT_LENGTH both give ERR_TEXT_LENGTH_EXCEED.
     */
    private int checkParams() {
        int ret = STTSResult.REQUEST_PROCESSED;

        if (mServerCertKey == null) {
            Log.w(TAG, "TTS Server key is needed");
            ret = STTSResult.ERR_INVALID_PARAM;
        } else if (mServerAddress == null) {
            Log.w(TAG, "TTS Server address is needed");
            ret = STTSResult.ERR_INVALID_PARAM;
        } else if (mListener == null) {
            Log.w(TAG, "Listener is needed");
            ret = STTSResult.ERR_INVALID_PARAM;
        } else if (mSentenceToSpeech == null || mSentenceToSpeech.length() == 0
                || mSentenceToSpeech.length() > STTSEngine.MAX_TEXT_LENGTH) {
            Log.w(TAG, "Sentence is not acceptable");
            ret = STTSResult.ERR_TEXT_LENGTH_EXCEED;
        }

        return ret;
    }
}
