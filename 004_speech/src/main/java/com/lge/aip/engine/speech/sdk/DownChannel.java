/*
 * Runs one speech session over two connections to the same host and port: a WebSocket control
 * channel opened by init, and an HTTPS POST on a separate client that streams audio through
 * AudioRequestBody. Both requests carry the device ID, this instance's multipart boundary and, if
 * present, the access token. init must run before startSpeechRecognizer, which uses the device ID
 * init stores. Control-channel text and each line of the POST's response go to the EventListener.
 * Closing or failure of the control channel stops the audio upload, and close shuts down both
 * clients.
 */
package com.lge.aip.engine.speech.sdk;

import android.os.SystemClock;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.aip.engine.speech.AuthToken;
import com.lge.aip.engine.speech.recorder.ISTAudioController;
import com.lge.aip.engine.speech.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class DownChannel extends WebSocketListener implements Callback {
    private static final String TAG = DownChannel.class.getSimpleName();

    private static final String DEFAULT_VOICE_PATH = "voice";
    private static final String DEFAULT_CONTROL_PATH = "ws";

    private OkHttpClient voiceChannel = null;
    private OkHttpClient controlChannel = null;
    private WebSocket webSocket = null;

    private String host, port, msgJson, boundary;
    private String deviceID, controlPath, voicePath;
    private EventListener eventListener;
    private AudioRequestBody audioRequestBody;
    /**
     * Static, so shared by all instances: mDCStart is set when init starts connecting, and mDur
     * holds the time of the previous report entry.
     */
    private static long mDCStart,mDur;
    private JsonParser mParser;
    private static StringBuilder mDurReport;

    private final AuthToken authToken;

    public DownChannel(String host,
                       String port,
                       String voicePath,
                       String controlPath,
                       AuthToken authToken,
                       String msgJson,
                       EventListener listener) {
        this.host = host;
        this.port = port;
        this.voicePath = voicePath;
        this.controlPath = controlPath;
        this.authToken = authToken;
        this.msgJson = msgJson;
        this.eventListener = listener;
        // The random UUID is the multipart boundary for both the control request header and the
        // audio body.
        this.boundary = UUID.randomUUID().toString();
        // Null or empty paths fall back to "voice" and "ws".
        if (this.voicePath == null || "".equals(this.voicePath)) {
            this.voicePath = DEFAULT_VOICE_PATH;
        }
        if (this.controlPath == null || "".equals(this.controlPath)) {
            this.controlPath = DEFAULT_CONTROL_PATH;
        }
        mParser = new JsonParser();
        mDurReport = new StringBuilder();
    }

    public boolean refreshToken(String joinMsg) {
        // Needs a successful init, since webSocket is null before it and after close. send returns
        // false if the socket is closing or its outgoing queue is full.
        return webSocket.send(joinMsg);
    }


    public boolean init(String deviceID) {

        this.deviceID = deviceID;
        String url = "wss://" + host + ":" + port;

        controlChannel = sslClient(controlChannel);

        Request.Builder reqBuilder = new Request.Builder().url(url + "/" + controlPath)
                .get()
                .addHeader("deviceID", deviceID)
                .addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (authToken != null) {
            reqBuilder.addHeader("x-access-token", authToken.getAccessToken());
        }

        Request request = reqBuilder.build();

        // Both marks start here, so the first report entry, at onOpen, measures from the connect
        // request to open.
        mDCStart = SystemClock.uptimeMillis();
        mDur = mDCStart;

        try {
            // newWebSocket returns at once and connects asynchronously. The outcome arrives in
            // onOpen or onFailure, so true here only means the attempt started.
            webSocket = controlChannel.newWebSocket(request, this);
        } catch (Exception e) {
            Log.d(TAG, "DownChannel init Exception : " + e.getMessage());
            return false;
        }

        return true;
    }

    public synchronized void close() {
        // 1000 is a normal closure code; clearing the field makes a second close skip this step.
        if (webSocket != null) {
            webSocket.close(1000, "complete");
            webSocket = null;
        }
        try {
            // Drops pooled connections and shuts down the dispatcher's executor, waiting at most
            // one second.
            controlChannel.connectionPool().evictAll();
            controlChannel.dispatcher().executorService().shutdownNow();
            controlChannel.dispatcher().executorService().awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d(TAG, "close: controlChannel InterruptedException");
        }
        try {
            // The broader catch here also covers voiceChannel still being null when no recognition
            // was started.
            voiceChannel.connectionPool().evictAll();
            voiceChannel.dispatcher().executorService().shutdownNow();
            voiceChannel.dispatcher().executorService().awaitTermination(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.d(TAG, "close: voiceChannel InterruptedException");
        }
    }

    /**
     * The platform's certificate and host checks stay in force: the server's certificate must chain
     * to a trusted root and name the host.
     */
    public static OkHttpClient sslClient(OkHttpClient client) {

        // Builds a fresh client with a 10 s read timeout, and a 5 s ping interval that keeps the
        // WebSocket alive and detects a dead peer. Its pool holds at most one idle connection,
        // kept for one second.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.pingInterval(5, TimeUnit.SECONDS);
        builder.connectionPool(new ConnectionPool(1,1, TimeUnit.SECONDS));
        return  builder.build();
    }

    public void startSpeechRecognizer(ISTAudioController audioController, String serviceid) {

        Log.d(TAG, "SpeechRecognizer start");

        try {
            voiceChannel = sslClient(voiceChannel);

            String url = "https://" + host + ":" + port;

            // Kept in a field so onClosing and onFailure can end the audio stream.
            audioRequestBody = new AudioRequestBody(msgJson, boundary, audioController);
            Request.Builder builder = new Request.Builder().url(url + "/" + voicePath)
                    .post(audioRequestBody)
                    .addHeader("deviceID", deviceID)
                    .addHeader("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .addHeader("Expect", "100-continue")
                    .addHeader("serviceID", serviceid);

            if (authToken != null) {
                builder.addHeader("x-access-token", authToken.getAccessToken());
            }

            Request request = builder.build();

            // The dispatcher thread that runs this call also runs AudioRequestBody.writeTo. The
            // result arrives in onResponse or onFailure(Call, IOException).
            voiceChannel.newCall(request).enqueue(this);

        } catch (Exception e) {
            Log.d(TAG, "startSpeechRecognizer Exception : " + e.getMessage());
            if (eventListener != null) {
                eventListener.onError(400, "Request Exception");
            }
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d(TAG, "DownChannel onFailure : " + e.getMessage());
        int code = 400;
        String message = "Request Exception";
        if (eventListener != null) {
            eventListener.onError(code, message);
        }
        // Cancels the call, then shuts down both clients; this also closes the control WebSocket.
        call.cancel();
        close();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String boundary = "";
        if (response.body().contentType() == null) {
            call.cancel();
            response.body().close();
            return;
        }
        int idx = response.body().contentType().toString().indexOf("boundary");
        if (idx >= 0) {
            // For "multipart/mixed; boundary=xyz" this takes everything after "boundary=", giving
            // "xyz". The value is only logged; the body is not split on it.
            boundary = response.body().contentType().toString().substring(idx + "boundary=".length(), response.body().contentType().toString().length());
            Log.d(TAG, "DownChannel onResponse boundary : " + boundary);
            ResponseBody in = response.body();
            if (in == null) {
                Log.w(TAG, "onResponse: body is null.");
                return;
            }
            try (InputStream is = in.byteStream()){
                try(InputStreamReader inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                    try (BufferedReader buffReader = new BufferedReader(inputStreamReader)) {
                        String responseLine = null;
                        // Each body line, including boundary and part-header lines, goes to the
                        // listener as soon as it is read.
                        while ((responseLine = buffReader.readLine()) != null) {
                            if (eventListener != null) {
                                eventListener.onMessage(responseLine);
                            }
                        }
                    }
                }
            }catch(RuntimeException e) {
                MyLog.d(TAG, "onResponse response : " + e.getMessage());
            }finally {
                call.cancel();
                response.body().close();
                response.close();
            }
        }else{
            Log.d(TAG, "DownChannel onResponse invalid boundary");
            call.cancel();
            response.body().close();
        }
    }



    /**
     * Appends "label : elapsed ms. /", where elapsed is the time since the previous entry. For
     * example, entries at 120 ms and 350 ms after init give "DownChannel open : 120 ms. /type:1 :
     * 230 ms. /".
     */
    private void writeDurReport(String str) {
        long current = SystemClock.uptimeMillis();
        mDurReport.append(str);
        mDurReport.append(" : ");
        mDurReport.append((current - mDur));
        mDurReport.append(" ms. /");
        mDur = current;
    }

    /**
     * WebSocketListener callback.
     */

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        writeDurReport("DownChannel open");
        MyLog.d(TAG, "onOpen: " + response.code());
        MyLog.d(TAG, "onOpen: " + response.message());

        if (eventListener != null) {
            eventListener.onConnected(response.code());
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        //control channel에서 수신
        MyLog.d(TAG, "onMessage : " + text);
        JsonElement parse = mParser.parse(text);
        JsonObject dataObject = parse.getAsJsonObject();
        // Each control message must be a JSON object with an integer "type" field; otherwise an
        // exception is thrown before the listener is called.
        int type = dataObject.get("type").getAsInt();
        writeDurReport("type:" + type);

        if (eventListener != null) {
            eventListener.onMessage(text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        MyLog.d(TAG, "onMessage");
        if (eventListener != null) {
            // Binary frames are decoded as UTF-8 and delivered through the same text callback.
            eventListener.onMessage(bytes.utf8());
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        MyLog.d(TAG, "control channel closing : " + code);
        // The peer began closing the control channel, so the audio upload loop is told to stop.
        if (audioRequestBody != null) {
            audioRequestBody.close();
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        MyLog.d(TAG, "control channel closed : " + code + ", " + reason);
        if (eventListener != null) {
            eventListener.onClosed(code, reason);
        }
        writeDurReport("Closed");
        // Resetting mDur to the init time makes the "total" entry cover the whole session.
        mDur = mDCStart;
        writeDurReport("total");
        MyLog.d(TAG, mDurReport.toString());
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.d(TAG, "onFailure " + response, t);
        if (audioRequestBody != null) {
            audioRequestBody.close();
        }
        if (response != null) {
            MyLog.d(TAG, "onFailure : " + response.code());
            if (eventListener != null) {
                eventListener.onError(response.code(), response.message());
            }
        } else if (eventListener != null) {
            // A network failure comes without a response; it is reported as a failed request.
            eventListener.onError(400, "Request Exception");
        }
    }
}
