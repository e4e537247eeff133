/*
 * Checks ISTOfflineAudioRecorder as it plays a PCM file back through getBuffer: drain pulls one
 * chunk per expected size, the recorder goes from READY to STOPPED once the file is used up and
 * then returns null, reset makes it replay from the start, and dump writes what was handed out. A
 * file that does not exist leaves the recorder in ERROR.
 */
package com.lge.aip.engine.speech.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.AudioFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A PCM file as recorder input. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAudioRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsInChunksReplaysAfterResetAndDumpsWhatWasHandedOut() throws Exception {
        byte[] pcm = new byte[2000];
        // Each byte holds its own index modulo 256, so a chunk out of order or read from the wrong
        // offset fails the comparison.
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        File file = tmp.newFile("in.pcm");
        Files.write(file.toPath(), pcm);
        ISTOfflineAudioRecorder recorder = new ISTOfflineAudioRecorder(file.getPath(), 16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        assertEquals(ISTAudioRecorderBase.RecorderState.READY, recorder.getRecorderState());
        recorder.start();
        // The 2000 bytes come back as 800, 800 and then a last chunk of the 400 that are left.
        assertArrayEquals(pcm, drain(recorder, 800, 800, 400));
        assertEquals(ISTAudioRecorderBase.RecorderState.STOPPED, recorder.getRecorderState());
        assertNull(recorder.getBuffer(true));

        recorder.reset();
        assertEquals(ISTAudioRecorderBase.RecorderState.READY, recorder.getRecorderState());
        recorder.start();
        assertArrayEquals(pcm, drain(recorder, 800, 800, 400));

        File dir = tmp.newFolder("dump");
        recorder.dump(dir.getPath() + "/");
        File[] dumped = dir.listFiles();
        assertEquals(1, dumped.length);
        // One copy of the file, 2000 bytes, is expected, although 4000 bytes were handed out over
        // both passes.
        assertArrayEquals(pcm, Files.readAllBytes(dumped[0].toPath()));
    }

    @Test
    public void missingFileIsAnError() {
        ISTOfflineAudioRecorder recorder = new ISTOfflineAudioRecorder(tmp.getRoot() + "/none.pcm", 16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        assertEquals(ISTAudioRecorderBase.RecorderState.ERROR, recorder.getRecorderState());
    }

    private static byte[] drain(ISTOfflineAudioRecorder recorder, int... sizes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int size : sizes) {
            byte[] chunk = recorder.getBuffer(true);
            assertEquals(size, chunk.length);
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }
}
