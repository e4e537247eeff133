/*
 * Part of the STAND-IN for the speech server: what one recognition request is answered with,
 * whichever transport carries it. Its NLP is a plain stand-in: the request's NLP data and the text.
 */
package com.lge.aip.engine.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

class RecognitionSession {
    static final int PARTIAL = 32;
    static final int RESULT = 18;
    static final int START_OF_VOICE = 201;
    static final int END_OF_VOICE = 203;
    static final int ASR_RESULT = 207;
    static final int KEYWORD_RESULT = 209;
    /** Pause after a message that the final result follows, as a server's own work would take. */
    private static final int PACE_MILLIS = 150;
    /** Speech heard before the one partial result of a partial request, 600 ms. */
    private static final int PARTIAL_AFTER_BYTES = Utterance.RATE * 2 * 6 / 10;

    interface Replies {
        /** Sends one server message: a plain text, or the JSON text of a result. */
        void send(int type, String text) throws IOException;
    }

    private final Utterance utterance = new Utterance();
    private final Replies replies;
    private final boolean partial;
    private final boolean needKeyword;
    private final String triggerWord;
    private final JsonElement nlp;
    /** Bytes of one sample of every channel of the interleaved audio. */
    private final int frameBytes;
    private byte[] rest = new byte[0];
    private boolean partialSent;
    private boolean done;

    /**
     * @param asrData the request's asr data object
     * @param nlpData the request's NLP data in NLP mode, null otherwise
     */
    RecognitionSession(JsonObject asrData, JsonElement nlpData, Replies replies) {
        this.replies = replies;
        this.partial = flag(asrData, "partial");
        this.needKeyword = flag(asrData, "need_kwd_result");
        this.triggerWord = asrData.has("triggerWord") && !asrData.get("triggerWord").isJsonNull()
                ? asrData.get("triggerWord").getAsString() : null;
        this.nlp = nlpData;
        this.frameBytes = 2 * (asrData.has("channels") ? asrData.get("channels").getAsInt() : 1);
    }

    private static boolean flag(JsonObject data, String key) {
        return data.has(key) && data.get(key).getAsBoolean();
    }

    boolean done() {
        return done;
    }

    void feed(byte[] pcm) throws IOException, InterruptedException {
        for (Utterance.Event event : utterance.feed(firstChannel(pcm))) {
            if (event == Utterance.Event.START) {
                replies.send(START_OF_VOICE, "start of voice");
            } else if (event == Utterance.Event.END) {
                replies.send(END_OF_VOICE, "end of voice");
                finish();
            } else {
                result(RESULT, "$NO_AUDIO_RECVED$");
            }
        }
        if (partial && !partialSent && !done && utterance.speechBytes() >= PARTIAL_AFTER_BYTES) {
            partialSent = true;
            replies.send(PARTIAL, utterance.transcribe());
            Thread.sleep(PACE_MILLIS);
        }
    }

    /** The first channel of the interleaved audio; a part of a sample waits for the next chunk. */
    private byte[] firstChannel(byte[] pcm) {
        byte[] all = new byte[rest.length + pcm.length];
        System.arraycopy(rest, 0, all, 0, rest.length);
        System.arraycopy(pcm, 0, all, rest.length, pcm.length);
        byte[] mono = new byte[all.length / frameBytes * 2];
        for (int i = 0; i < mono.length; i += 2) {
            mono[i] = all[i / 2 * frameBytes];
            mono[i + 1] = all[i / 2 * frameBytes + 1];
        }
        rest = Arrays.copyOfRange(all, mono.length / 2 * frameBytes, all.length);
        return mono;
    }

    /** The audio has ended: the result of what was heard, or no audio at all. */
    void end() throws IOException, InterruptedException {
        if (done) {
            return;
        }
        if (utterance.started()) {
            finish();
        } else {
            result(RESULT, "$NO_AUDIO_RECVED$");
        }
    }

    private void finish() throws IOException, InterruptedException {
        String text = utterance.transcribe();
        if (text.isEmpty()) {
            result(RESULT, "$NO_RESULT$");
        } else if (nlp != null) {
            result(ASR_RESULT, text);
            JsonObject answer = new JsonObject();
            answer.add("nlp", nlp);
            answer.addProperty("text", text);
            done = true;
            replies.send(RESULT, answer.toString());
        } else if (triggerWord != null) {
            boolean found = (" " + text.toLowerCase(Locale.ROOT) + " ")
                    .contains(" " + triggerWord.toLowerCase(Locale.ROOT) + " ");
            if (needKeyword) {
                result(KEYWORD_RESULT, found ? triggerWord : "");
            }
            result(RESULT, (found ? "$TRUE$" : "$FALSE$") + text);
        } else {
            result(RESULT, text);
        }
    }

    private void result(int type, String text) throws IOException, InterruptedException {
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(text);
        result.add("speechList", list);
        done |= type == RESULT;
        replies.send(type, result.toString());
        if (!done) {
            Thread.sleep(PACE_MILLIS);
        }
    }

    /** Reads a JSON text, or null when there is none. */
    static JsonElement parse(String json) {
        return json == null || json.isEmpty() ? null : JsonParser.parseString(json);
    }
}
