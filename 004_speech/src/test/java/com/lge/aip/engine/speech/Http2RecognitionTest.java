/*
 * Runs AI_ASREngineAPI with enableHttp2 against a SpeechServer's TLS port. It checks the
 * listener's event sequence for speech, silence, an unreachable port, a refreshed token file and a
 * PCM dump, and which config values configure rejects. RecordingAsrListener creates the engine,
 * feeds 50 ms chunks and waits for a final result or an error before stop.
 */
package com.lge.aip.engine.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.aip.engine.stub.SpeechServer;
import com.lge.aip.engine.stub.Tls;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Recognition over the HTTP/2 channel, and its PCM dump, against the stand-in's TLS side. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Http2RecognitionTest {
    private static SpeechServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // One server, built with SocketRecognitionTest.KEY, serves every test in the class.
        server = new SpeechServer(SocketRecognitionTest.KEY, 0, 0);
        Tls.trustByDefault();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /**
     * extra lands after userID at the top level, so it must begin with a comma. The locale and
     * asr.data.language both say en-US, which is what http2ConfigRulesAnswer111And112 replaces.
     */
    static String config(String extra) {
        return "{\"enableHttp2\": true, \"serverIp\": \"localhost\", \"serverPort\": " + server.tlsPort() + ","
                + " \"appName\": \"test\", \"authToken\": \"\", \"customKey\": \"key\", \"deviceID\": \"dev\","
                + " \"deviceType\": \"phone\", \"locale\": \"en-US\", \"recognitionMode\": \"dictation\","
                + " \"userID\": \"user\"" + extra + ","
                + " \"asr\": {\"support\": true, \"verbose\": false, \"version\": 1, \"data\": {\"codec\": \"pcm\","
                + " \"engine\": \"none\", \"epd\": \"server\", \"language\": \"en-US\", \"partial\": false}},"
                + " \"userAgent\": {\"product\": \"NA\", \"pcmSource\": \"file\", \"os\": \"android\","
                + " \"model\": \"NA\", \"version\": \"1.0\"}}";
    }

    @Test
    public void spokenEnglishIsRecognisedTwiceInARow() throws Exception {
        RecordingAsrListener listener = new RecordingAsrListener();
        AI_ASREngineAPI engine = listener.engine(config(""));
        // The same engine runs two sessions; clearing events between them makes each session match
        // the full sequence from ready to the final result.
        for (int session = 0; session < 2; session++) {
            listener.events.clear();
            listener.recognize(engine, RecordingAsrListener.speech("hello_world.pcm"));
            assertEquals(Arrays.asList("ready", "begin", "end", "final:hello world"), listener.events);
        }
        assertEquals(0, engine.destroy());
    }

    @Test
    public void expiredTokenIsRefreshedAndWrittenBack() throws Exception {
        File tokenFile = tmp.newFile("token.json");
        // The file holds accessToken "stale" and refreshToken "known", and only "known" is
        // registered with the server. After recognition both values in the file must have changed,
        // so the engine refreshed the pair and wrote it back.
        Files.write(tokenFile.toPath(), "{\"data\":{\"accessToken\":\"stale\",\"refreshToken\":\"known\"}}"
                .getBytes(StandardCharsets.UTF_8));
        server.addRefreshToken("known");
        RecordingAsrListener listener = new RecordingAsrListener();
        AI_ASREngineAPI engine = listener.engine(config(", \"authTokenPath\": \"" + tokenFile + "\""));
        listener.recognize(engine, RecordingAsrListener.speech("hello_world.pcm"));
        assertEquals("final:hello world", listener.last());
        JsonObject pair = JsonParser.parseString(new String(Files.readAllBytes(tokenFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        assertNotEquals("stale", pair.get("accessToken").getAsString());
        assertNotEquals("known", pair.get("refreshToken").getAsString());
        engine.destroy();
    }

    @Test
    public void silenceEndsInAnErrorAlone() throws Exception {
        RecordingAsrListener listener = new RecordingAsrListener();
        AI_ASREngineAPI engine = listener.engine(config(""));
        // 192000 zero bytes is six seconds at 32000 bytes per second, or 120 chunks of 1600. The
        // session must end with the no-audio error right after ready, with no begin or end.
        listener.recognize(engine, RecordingAsrListener.chunks(new byte[16000 * 2 * 6]));
        assertEquals(Arrays.asList("ready", "error:"
                + LGASRErrors.eLGASRError.SERVER_ERROR_NO_AUDIO_RECVED.getErrorCode()), listener.events);
        engine.destroy();
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves a
        // port nothing listens on, which then replaces the TLS port in the config.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RecordingAsrListener listener = new RecordingAsrListener();
        AI_ASREngineAPI engine = listener.engine(config("").replace("" + server.tlsPort(), "" + closedPort));
        listener.recognize(engine, RecordingAsrListener.speech("hello_world.pcm"));
        // Nothing but error 400 arrives, not even ready.
        assertEquals(Arrays.asList("error:400"), listener.events);
        engine.destroy();
    }

    @Test
    public void pcmDumpHoldsTheFedAudio() throws Exception {
        File dir = tmp.newFolder();
        RecordingAsrListener listener = new RecordingAsrListener();
        AI_ASREngineAPI engine = listener.engine(
                config(", \"enablePcmDump\": true, \"pcmDumpPath\": \"" + dir + "\""));
        byte[] pcm = RecordingAsrListener.audio("hello_world.pcm");
        listener.recognize(engine, RecordingAsrListener.chunks(pcm));
        // The dump goes under an asrDump folder in pcmDumpPath: exactly one file, named from the
        // en-US locale, holding the fed bytes unchanged.
        File[] dumps = new File(dir, "asrDump").listFiles();
        assertEquals(1, dumps.length);
        assertTrue(dumps[0].getName(), dumps[0].getName().startsWith("en-US_"));
        assertTrue(Arrays.equals(pcm, Files.readAllBytes(dumps[0].toPath())));
        engine.destroy();
    }

    @Test
    public void http2ConfigRulesAnswer111And112() {
        AI_ASREngineAPI engine = new AI_ASREngineAPI(RuntimeEnvironment.getApplication());
        engine.create();
        // Replacing en-US changes both the locale and asr.data.language and gives 112, as does asr
        // support false; renaming userID, or enabling the dump without pcmDumpPath, gives 111.
        assertEquals(112, engine.configure(config("").replace("en-US", "en-GB")));
        assertEquals(112, engine.configure(config("").replace("\"support\": true", "\"support\": false")));
        assertEquals(111, engine.configure(config("").replace("\"userID\"", "\"user\"")));
        assertEquals(111, engine.configure(config(", \"enablePcmDump\": true")));
        engine.destroy();
    }
}
