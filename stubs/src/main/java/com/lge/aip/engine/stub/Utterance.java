/*
 * Part of the STAND-IN for the speech server: one utterance of 16 kHz 16-bit mono PCM. Start and
 * end of speech are found by energy in frames of 20 ms; the text comes from Debian's pocketsphinx
 * (en-us model, whatever the language asked for).
 */
package com.lge.aip.engine.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Utterance {
    enum Event { START, END, NO_SPEECH }

    static final int RATE = 16000;
    private static final int FRAME_BYTES = RATE / 50 * 2;
    /** Mean absolute sample level above which a frame is voiced. */
    private static final int LEVEL = 300;
    private static final int START_FRAMES = 3;
    /** 700 ms of silence end the speech; 5 s of audio without speech give up. */
    private static final int END_FRAMES = 35;
    private static final int NO_SPEECH_FRAMES = 250;
    /** Audio kept before the start of speech, 300 ms. */
    private static final int LEAD_BYTES = RATE * 2 * 3 / 10;

    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private int frames;
    private int voicedRun;
    private int silentRun;
    private int startByte = -1;
    private int endByte = -1;
    private boolean finished;
    private byte[] carry = new byte[0];

    boolean started() {
        return startByte >= 0;
    }

    /** Bytes of speech heard so far. */
    int speechBytes() {
        return started() ? audio.size() - startByte : 0;
    }

    List<Event> feed(byte[] pcm) {
        List<Event> events = new ArrayList<>();
        if (finished) {
            return events;
        }
        // only the new audio, behind the part of a frame left from the last call, is looked at
        int base = audio.size() - carry.length;
        audio.write(pcm, 0, pcm.length);
        byte[] pending = new byte[carry.length + pcm.length];
        System.arraycopy(carry, 0, pending, 0, carry.length);
        System.arraycopy(pcm, 0, pending, carry.length, pcm.length);
        int at = 0;
        for (; at + FRAME_BYTES <= pending.length && !finished; at += FRAME_BYTES) {
            frames++;
            boolean voiced = level(pending, at) > LEVEL;
            if (!started()) {
                voicedRun = voiced ? voicedRun + 1 : 0;
                if (voicedRun >= START_FRAMES) {
                    startByte = Math.max(0, base + at - (START_FRAMES - 1) * FRAME_BYTES - LEAD_BYTES);
                    events.add(Event.START);
                } else if (frames >= NO_SPEECH_FRAMES) {
                    finished = true;
                    events.add(Event.NO_SPEECH);
                }
            } else {
                silentRun = voiced ? 0 : silentRun + 1;
                if (silentRun >= END_FRAMES) {
                    endByte = base + at + FRAME_BYTES;
                    finished = true;
                    events.add(Event.END);
                }
            }
        }
        carry = Arrays.copyOfRange(pending, at, pending.length);
        return events;
    }

    private static int level(byte[] pcm, int at) {
        long sum = 0;
        for (int i = at; i < at + FRAME_BYTES; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        }
        return (int) (sum / (FRAME_BYTES / 2));
    }

    /** The text of the speech heard so far, "" when pocketsphinx finds none. */
    String transcribe() throws IOException, InterruptedException {
        byte[] all = audio.toByteArray();
        int end = endByte > 0 ? endByte : all.length;
        int start = Math.max(0, startByte);
        File wav = File.createTempFile("utterance", ".wav");
        try {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
                writeWavHeader(out, end - start);
                out.write(all, start, end - start);
            }
            Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor();
            return text.trim().replaceAll("\\s+", " ");
        } finally {
            wav.delete();
        }
    }

    private static void writeWavHeader(DataOutputStream out, int length) throws IOException {
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + length));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(RATE));
        out.writeInt(Integer.reverseBytes(RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(length));
    }
}
