/*
 * Runs recognition end to end over the socket protocol against one SpeechServer, started for the
 * whole class on free loopback ports. Each test builds its JSON with config(), which reads that
 * server's socket port, then gets a configured engine, feeds it recorded speech, silence or stereo
 * audio, and checks the ordered events RecordingAsrListener kept. The server must be running
 * before any config() call, and it is closed after the last test.
 */
package com.lge.aip.engine.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lge.aip.engine.base.AudioInputData;
import com.lge.aip.engine.stub.SpeechServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Audio input, recognition with and without NLP, and the PCM dump, over the socket protocol against
 * the speech server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SocketRecognitionTest {
    /**
     * Thirty-two characters give 32 key bytes: the server uses them as an AES-256 key and the
     * first 16 as its IV, and config() sends the same text as encryptionKey so both ends can
     * decrypt each other.
     */
    static final String KEY = "0123456789abcdef0123456789abcdef";
    private static SpeechServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SpeechServer(KEY, 0, 0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /**
     * topExtra goes right after opMode and asrExtra after applicationName, so each must be empty
     * or start with a comma; config("ASRONLY", "", "") gives enableHttp2 false, opMode ASRONLY and
     * an asr_config naming localhost and the socket port as a string.
     */
    static String config(String opMode, String asrExtra, String topExtra) {
        return "{\"enableHttp2\": false, \"opMode\": \"" + opMode + "\"" + topExtra + ", \"asr_config\": {"
                + "\"serverIp\": \"localhost\", \"serverPort\": \"" + server.socketPort() + "\","
                + "\"language\": \"ENG\", \"encryptionKey\": \"" + KEY + "\", \"customKey\": \"key\","
                + "\"applicationName\": \"test\"" + asrExtra + "}}";
    }

    @Test
    public void spokenEnglishIsRecognised() throws Exception {
        RecordingAsrListener listener = new RecordingAsrListener();
        AI_ASREngineAPI engine = listener.engine(config("ASRONLY", "", ""));
        listener.recognize(engine, RecordingAsrListener.speech("hello_world.pcm"));
        assertEquals(Arrays.asList("ready", "begin", "end", "final:hello world"), listener.events);
        // Without enableCompleteMode set to false, no partial results are expected; the alias test
        // below turns it off and expects some.
        assertTrue(listener.partials.isEmpty());
        assertTrue(listener.maxRms > 0);
        // the same engine recognises again
        listener.events.clear();
        listener.recognize(engine, RecordingAsrListener.speech("hello_world.pcm"));
        assertEquals("final:hello world", listener.last());
        assertEquals(0, engine.destroy());
    }

    @Test
    public void deprecatedAliasRecognisesInPartialMode() throws Exception {
        RecordingAsrListener listener = new RecordingAsrListener();
        AI_ASREngineAPI engine = new AI_VRNLPEngineAPI(RuntimeEnvironment.getApplication());
        engine.create();
        // enableCompleteMode false asks for partial results; the server sends one after 600 ms of
        // speech, ahead of the final text.
        assertEquals(0, engine.configure(config("ASRONLY", ", \"enableCompleteMode\": false", "")));
        engine.setListener(listener);
        listener.recognize(engine, RecordingAsrListener.speech("hello_world.pcm"));
        assertFalse(listener.partials.isEmpty());
        assertEquals("final:hello world", listener.last());
        engine.destroy();
    }

    @Test
    public void nlpModeGivesTheTextThenTheNlpAnswer() throws Exception {
        RecordingAsrListener listener = new RecordingAsrListener();
        // In ASRNLP mode the server first sends the text as an ASR result, seen as the asr: event,
        // then a final JSON with that text and the request's NLP data, which is how function
        // ANALYSIS comes back.
        AI_ASREngineAPI engine = listener.engine(config("ASRNLP", "",
                ", \"nlp_config\": {\"function\": \"ANALYSIS\", \"inputType\": \"SPEECH\"}"));
        listener.recognize(engine, RecordingAsrListener.speech("hello_world.pcm"));
        assertTrue(listener.events.toString(), listener.events.contains("asr:hello world"));
        String answer = listener.last();
        assertTrue(answer, answer.startsWith("final:{") && answer.contains("\"text\":\"hello world\"")
                && answer.contains("\"function\":\"ANALYSIS\""));
        engine.destroy();
    }

    @Test
    public void triggerWordVerdictAndKeywordResult() throws Exception {
        RecordingAsrListener listener = new RecordingAsrListener();
        // The server looks for the trigger word as a whole word in the text, ignoring case, and
        // prefixes the final text with $TRUE$ or $FALSE$.
        AI_ASREngineAPI engine = listener.engine(config("ASRONLY",
                ", \"triggerWord\": \"hello\", \"enableTwdResult\": true", ""));
        listener.recognize(engine, RecordingAsrListener.speech("hello_world.pcm"));
        assertTrue(listener.events.toString(), listener.events.contains("keyword:hello"));
        assertEquals("final:$TRUE$hello world", listener.last());
        engine.destroy();
    }

    @Test
    public void silenceEndsInAnError() throws Exception {
        RecordingAsrListener listener = new RecordingAsrListener();
        AI_ASREngineAPI engine = listener.engine(config("ASRONLY", "", ""));
        // 16000 * 2 * 6 = 192000 zero bytes, six seconds of two-byte samples at 16000 a second; no
        // speech ever starts, so ready is followed only by the no-audio error.
        listener.recognize(engine, RecordingAsrListener.chunks(new byte[16000 * 2 * 6]));
        assertEquals(Arrays.asList("ready", "error:"
                + LGASRErrors.eLGASRError.SERVER_ERROR_NO_AUDIO_RECVED.getErrorCode()), listener.events);
        engine.destroy();
    }

    @Test
    public void stopBeforeListeningEndsTheSession() throws Exception {
        RecordingAsrListener listener = new RecordingAsrListener();
        AI_ASREngineAPI engine = listener.engine(config("ASRONLY", "", ""));
        // The threads alive before start are recorded so that threadsEnd can tell the new
        // session's threads apart, and those must end within 10000 ms of the stop.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        assertEquals(0, engine.start());
        assertEquals(0, engine.stop());
        assertTrue(RecordingAsrListener.threadsEnd(before, 10000));
        listener.recognize(engine, RecordingAsrListener.speech("hello_world.pcm"));
        // The stopped start leaves only its own ready event and no error; the second ready opens
        // the full recognition.
        assertEquals(Arrays.asList("ready", "ready", "begin", "end", "final:hello world"), listener.events);
        engine.destroy();
    }

    @Test
    public void pcmDumpHoldsTheFedAudioInterleaved() throws Exception {
        File dir = tmp.newFolder();
        RecordingAsrListener listener = new RecordingAsrListener();
        AI_ASREngineAPI engine = listener.engine(config("ASRONLY", ", \"channels\": 2, \"enablePcmDump\": true,"
                + " \"pcmDumpPath\": \"" + dir + "\"", ""));
        byte[] left = RecordingAsrListener.audio("hello_world.pcm");
        // The right channel is silence of the same length, so the only thing to recognise is the
        // speech on the left.
        byte[] right = new byte[left.length];
        AudioInputData stereo = new AudioInputData(new byte[][]{left, right});
        listener.recognize(engine, stereo);
        assertEquals("final:hello world", listener.last());
        File[] dumps = new File(dir, "asrDump").listFiles();
        assertEquals(1, dumps.length);
        assertTrue(dumps[0].getName(), dumps[0].getName().matches("en-US_[0-9_]+\\.pcm"));
        // The expected dump is the whole first row followed by the whole second row: two rows of n
        // bytes give 2n bytes, left first.
        byte[][] rows = stereo.getMultiMicData();
        byte[] expected = new byte[rows[0].length * 2];
        System.arraycopy(rows[0], 0, expected, 0, rows[0].length);
        System.arraycopy(rows[1], 0, expected, rows[0].length, rows[1].length);
        assertArrayEquals(expected, Files.readAllBytes(dumps[0].toPath()));
        engine.destroy();
    }

    @Test
    public void configRulesAnswer111And112() {
        // None of these configs is accepted, so control and start run on an engine that was
        // created but never configured.
        AI_ASREngineAPI engine = new AI_ASREngineAPI(RuntimeEnvironment.getApplication());
        engine.create();
        assertEquals(5005, engine.configure(""));
        assertEquals(111, engine.configure("{\"asr_config\": {}}"));
        assertEquals(112, engine.configure("{\"enableHttp2\": \"maybe\"}"));
        assertEquals(111, engine.configure("{\"enableHttp2\": true}"));
        assertEquals(105, engine.control("{}", null));
        assertEquals(106, engine.start());
        engine.destroy();
    }
}
