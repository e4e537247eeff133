/*
 * Records STTSEngine callbacks: state codes, error codes, and the audio of successful chunks
 * appended into one byte stream.
 */
package com.lge.aip.engine.servertts;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps what an app would see from STTSEngine. */
class RecordingListener implements ISTTSListener {
    final List<Integer> states = new CopyOnWriteArrayList<>();
    final List<Integer> errors = new CopyOnWriteArrayList<>();
    final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    int chunks;
    String version;

    /**
     * A result other than REQUEST_PROCESSED only adds its code to errors. A processed one counts a
     * chunk, keeps its message as version and appends getLength bytes of its buffer.
     */
    @Override
    public synchronized void onBufferReceived(STTSResult result) {
        if (result.getResultCode() != STTSResult.REQUEST_PROCESSED) {
            errors.add(result.getResultCode());
            return;
        }
        chunks++;
        version = result.getMessage();
        audio.write(result.getBuffer(), 0, result.getLength());
    }

    @Override
    public void onStateChanged(int state) {
        states.add(state);
    }
}
