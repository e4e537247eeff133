package com.lge.aip.engine.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The socket sender's ring buffer, which the recognition audio passes through. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    @Test
    public void audioLeavesTheRingBufferInOrderAcrossItsWrap() {
        DataManager manager = new DataManager(RuntimeEnvironment.getApplication());
        byte next = 0;
        byte expected = 0;
        long written = 0;
        long read = 0;
        // the app's 1600-byte chunks come three at a time; the sender takes up to five 1024-byte
        // packets between them, so it trails by a few chunks when the buffer wraps
        while (written < DataManager.PCM_BUFFER_SIZE + 100000) {
            for (int k = 0; k < 3; k++) {
                byte[] chunk = new byte[1600];
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = next++;
                }
                manager.putDataToPcmBuffer(chunk);
                written += chunk.length;
            }
            for (int k = 0; k < 5; k++) {
                byte[] packet = manager.getDataFromPcmBuffer(DataManager.PCM_CHUNK_SIZE);
                if (packet == null) {
                    break;
                }
                for (byte b : packet) {
                    assertEquals(expected++, b);
                }
                read += packet.length;
            }
        }
        assertTrue(written - read < DataManager.PCM_CHUNK_SIZE);
    }
}
