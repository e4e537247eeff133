/*
 * Streams a multipart/form-data HTTP request body: a JSON metadata part, then raw audio pulled
 * from a recorder controller until an end marker arrives or the body is closed. The constructor
 * fixes the boundary and content type. OkHttp then calls writeTo on its own thread. writeTo writes
 * both part headers, polls the controller for chunks, and when the loop ends stops and releases
 * the recorder and closes the sink. close may be called from another thread to end the loop.
 */
package com.lge.aip.engine.speech.sdk;

import android.util.Log;

import com.lge.aip.engine.speech.recorder.ISTAudioController;
import com.lge.aip.engine.speech.util.MyLog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class AudioRequestBody  extends RequestBody {

    private static final String TAG = AudioRequestBody.class.getSimpleName();

    public String metadata = "Content-Disposition: form-data; name=\"metadata\"\nContent-Type: application/json; charset=UTF-8";
    public String audio = "Content-Disposition: form-data; name=\"audio\"\nContent-Type: application/octet-stream";
    private MediaType MEDIA_TYPE_MULTIPART;

    private String msgJson, boundary;
    /**
     * Set by close, which DownChannel calls from WebSocket callbacks; volatile so the polling loop
     * in writeTo sees the change.
     */
    private volatile boolean closed = false;
    private byte[] buffer;

    private ISTAudioController audioController = null;

    public AudioRequestBody(String msgJson, String boundary, ISTAudioController audioController) {

        this.msgJson = msgJson;
        this.boundary = boundary;
        this.audioController = audioController;
        this.MEDIA_TYPE_MULTIPART = MediaType.parse("multipart/form-data; boundary=" + boundary);
        buffer = new byte[800];
    }

    @Override
    public MediaType contentType() {
        return MEDIA_TYPE_MULTIPART;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // A body closed before writing starts sends nothing and closes the sink at once.
        if (closed) {
            sink.close();
            return;
        }

        int readNotifyCount = 0;

        String header = "";

        try {
            // With boundary B the header becomes "--B\n<metadata headers>\n\n<json>\n--B\n<audio
            // headers>\n\n", so the audio bytes follow directly as the second part's content.
            header = header + "--" + boundary + "\n" + metadata + "\n";
            header = header + "\n" + msgJson + "\n";
            header = header + "--" + boundary + "\n" + audio + "\n\n";
            sink.writeUtf8(header);
        } catch (IOException e) {
            MyLog.d(TAG, "writeTo: " + e.getMessage());
        }

        // Polls until the end marker arrives or close is called. A null chunk means no audio is
        // ready yet, so the loop sleeps 2 ms and tries again.
        while (! closed) {
            if(audioController != null) {
                buffer = audioController.getBuffer(false);
            }
            // a 3-byte buffer marks the end of the audio stream
            if(buffer != null && buffer.length == 3) {
                break;
            }else if (buffer != null) {
                try {
                    sink.write(buffer);
                } catch (IOException e) {
                    // The connection has dropped: the loop ends so the recorder is still released.
                    MyLog.d(TAG, "writeTo Exception : " + e.getMessage());
                    close();
                }
                readNotifyCount = 0;
            } else {
                readNotifyCount ++;
                try {
                    Thread.sleep(2);
                }catch (InterruptedException e) {
                    MyLog.d(TAG, "writeTo Exception : " + e.getMessage());
                    // An interrupt ends streaming the same way as a close from outside.
                    close();
                }
            }
        }

        //audio data send finish, and then stop audio recorder.
        if(audioController != null) {
            // Runs on both exits of the loop, so the recorder is stopped and released whether the
            // stream ended by marker or by close.
            audioController.stop();
            audioController.release();
        }

        sink.close();
        Log.d(TAG, "writeTo : end");
    }

    public void close() {
        closed = true;
    }


}
