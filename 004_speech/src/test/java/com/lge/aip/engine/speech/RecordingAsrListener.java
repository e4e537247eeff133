package com.lge.aip.engine.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lge.aip.engine.base.AudioInputData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Keeps what an app would see from AI_ASREngineAPI; a session ends on a final result or an error. */
class RecordingAsrListener implements AI_ASREngineListener {
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<String> partials = Collections.synchronizedList(new ArrayList<>());
    volatile CountDownLatch done = new CountDownLatch(1);
    volatile float maxRms;

    @Override
    public void onReadyForSpeech() {
        events.add("ready");
    }

    @Override
    public void onBeginningOfSpeech() {
        events.add("begin");
    }

    @Override
    public void onEndOfSpeech() {
        events.add("end");
    }

    @Override
    public void onResults(Bundle results) {
        String text = results.getString(ResultBundleKey.RESULT_STRING);
        if (results.getBoolean(ResultBundleKey.RESULT_BOOLEAN)) {
            events.add("final:" + text);
            done.countDown();
        } else if (!partials.contains(text)) {
            partials.add(text);
        }
    }

    @Override
    public void onAsrResults(Bundle results) {
        events.add("asr:" + results.getString(ResultBundleKey.RESULT_STRING));
    }

    @Override
    public void onKeywordResults(Bundle results) {
        events.add("keyword:" + results.getString(ResultBundleKey.RESULT_STRING));
    }

    @Override
    public void onError(int code, String message) {
        events.add("error:" + code);
        done.countDown();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        maxRms = Math.max(maxRms, rmsdB);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    static byte[] audio(String name) throws IOException {
        try (InputStream in = RecordingAsrListener.class.getResourceAsStream("/audio/" + name)) {
            return in.readAllBytes();
        }
    }

    /** Starts the engine, feeds the audio in 50 ms chunks as an app does, and waits for the end. */
    void recognize(AI_ASREngineAPI engine, byte[] pcm) throws InterruptedException {
        done = new CountDownLatch(1);
        assertEquals(0, engine.start());
        for (int at = 0; at < pcm.length; at += 1600) {
            byte[] chunk = new byte[Math.min(1600, pcm.length - at)];
            System.arraycopy(pcm, at, chunk, 0, chunk.length);
            assertEquals(0, engine.process(new AudioInputData(chunk), null));
        }
        assertTrue("no result in time: " + events, done.await(60, TimeUnit.SECONDS));
        assertEquals(0, engine.stop());
    }

    String last() {
        return events.get(events.size() - 1);
    }
}
