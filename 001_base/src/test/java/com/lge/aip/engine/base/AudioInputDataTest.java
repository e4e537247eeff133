/*
 * Checks AudioInputData for two shapes of input: a two-channel byte matrix, which it regroups into
 * interleaved rows, and a single mono array, which has no reference channels to replace.
 */
package com.lge.aip.engine.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Mono and multi-channel audio input. */
public class AudioInputDataTest {
    @Test
    public void multiMicDataInterleavesSamplesAcrossRows() {
        byte[] a = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] b = {11, 12, 13, 14, 15, 16, 17, 18};
        // Each channel holds four byte pairs. rows[0] takes the first two pairs of a and b in turn
        // (1,2 | 11,12 | 3,4 | 13,14), and rows[1] takes the last two.
        AudioInputData data = new AudioInputData(new byte[][]{a, b});
        assertEquals(2, data.getChannelSize());
        assertEquals(8, data.getSize());
        assertEquals(4, data.getFrameSize());
        byte[][] rows = data.getMultiMicData();
        assertArrayEquals(new byte[]{1, 2, 11, 12, 3, 4, 13, 14}, rows[0]);
        assertArrayEquals(new byte[]{5, 6, 15, 16, 7, 8, 17, 18}, rows[1]);
        assertArrayEquals(a, data.getMonoMicData());
    }

    @Test
    public void referenceChannelsMustExistBeforeTheyAreSet() {
        AudioInputData mono = new AudioInputData(new byte[4]);
        assertEquals(1, mono.getAudioChannelCount());
        assertEquals(0, mono.getReferenceChannelCount());
        try {
            mono.setReference(0, new byte[4]);
            // Reached only if setReference returns normally, which fails the test.
            throw new AssertionError("no reference channel to set");
        } catch (IllegalStateException expected) {
            // the setter only replaces channels given at construction
        }
    }
}
