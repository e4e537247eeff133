package com.lge.aip.engine.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lge.aip.engine.base.AudioInputData;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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

    /** Creates and configures an engine with this listener, as an app does. */
    AI_ASREngineAPI engine(String config) {
        AI_ASREngineAPI engine = new AI_ASREngineAPI(RuntimeEnvironment.getApplication());
        assertEquals(0, engine.create());
        assertEquals(0, engine.configure(config));
        assertEquals(0, engine.setListener(this));
        return engine;
    }

    /** A test recording in 50 ms chunks. */
    static AudioInputData[] speech(String name) throws IOException {
        return chunks(audio(name));
    }

    /** The audio in 50 ms chunks, as an app feeds it. */
    static AudioInputData[] chunks(byte[] pcm) {
        AudioInputData[] chunks = new AudioInputData[(pcm.length + 1599) / 1600];
        for (int i = 0; i < chunks.length; i++) {
            byte[] chunk = new byte[Math.min(1600, pcm.length - i * 1600)];
            System.arraycopy(pcm, i * 1600, chunk, 0, chunk.length);
            chunks[i] = new AudioInputData(chunk);
        }
        return chunks;
    }

    /**
     * Starts the engine, feeds the audio, waits for the end and stops. Then it waits until the
     * threads of the session have ended: the engine starts no new session while one still runs,
     * and Robolectric resets Android's static state between tests.
     */
    void recognize(AI_ASREngineAPI engine, AudioInputData... audio) throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        done = new CountDownLatch(1);
        assertEquals(0, engine.start());
        for (AudioInputData chunk : audio) {
            assertEquals(0, engine.process(chunk, null));
        }
        assertTrue("no result in time: " + events, done.await(60, TimeUnit.SECONDS));
        assertEquals(0, engine.stop());
        threadsEnd(before, 30000);
    }

    /** Waits for the threads started since before; true when they have all ended. */
    static boolean threadsEnd(Set<Thread> before, long millis) throws InterruptedException {
        boolean ended = true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // idle pool threads of a client the engine has let go run no engine code
            if (!before.contains(t) && !t.isDaemon() && !t.getName().equals("OkHttp Dispatcher")) {
                t.join(millis);
                ended &= !t.isAlive();
            }
        }
        return ended;
    }

    String last() {
        return events.get(events.size() - 1);
    }
}
