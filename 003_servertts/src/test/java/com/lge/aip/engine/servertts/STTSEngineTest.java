/*
 * Speaks sentences through STTSEngine against a TtsServer holding the key "secret", then checks
 * the listener's states, errors and received audio. The server starts once per class, and
 * HttpsURLConnection's default socket factory is replaced with one built from Tls.context() before
 * any test runs.
 */
package com.lge.aip.engine.servertts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lge.aip.engine.stub.Tls;
import com.lge.aip.engine.stub.TtsServer;

import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Sentences become audio through the TTS server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class STTSEngineTest {
    private static TtsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TtsServer(0, "secret");
        HttpsURLConnection.setDefaultSSLSocketFactory(Tls.context().getSocketFactory());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * extra is pasted before the closing brace, so it must begin with a comma; serverUrl is
     * host:port with no scheme.
     */
    private static String config(String key, String extra) {
        return "{\"language\":\"ENG\",\"authentication\":\"" + key + "\",\"serverUrl\":\"localhost:"
                + server.port() + "\"" + extra + "}";
    }

    /**
     * Asserts 0 from every call even when the request fails, since failures reach only the
     * listener. Tests read the listener right after this returns, with no waiting, so its
     * callbacks have arrived by then.
     */
    private static RecordingListener speak(String config, String sentence) {
        STTSEngine engine = new STTSEngine();
        RecordingListener listener = new RecordingListener();
        assertEquals(0, engine.create());
        assertEquals(0, engine.configure(config));
        assertEquals(0, engine.setListener(listener));
        assertEquals(0, engine.start());
        assertEquals(0, engine.process(new STTSInput(sentence), null));
        assertEquals(0, engine.stop());
        assertEquals(0, engine.destroy());
        return listener;
    }

    @Test
    public void sentenceArrivesAsAudioChunks() {
        RecordingListener listener = speak(config("secret", ",\"voice\":\"Male\",\"speed\":\"Slow\""),
                "Hello from the speech server.");
        assertEquals(Arrays.asList(ISTTSListener.AI_STTS_CB_PROCESS, ISTTSListener.AI_STTS_CB_DONE),
                listener.states);
        assertTrue(listener.errors.isEmpty());
        assertTrue(listener.chunks > 0);
        assertEquals("1.0", listener.version);
        // about a second of 16-bit audio at 22050 Hz, not silence
        byte[] pcm = listener.audio.toByteArray();
        // 22050 bytes is 11025 16-bit samples, the smallest length accepted.
        assertTrue(pcm.length > 22050);
        int loud = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Builds a little-endian 16-bit sample: the low byte is masked to 0..255 and the high
            // byte is shifted with its sign. Bytes 0xE8 and 0x03 give 1000, which does not count,
            // since the test needs more than 1000.
            if (Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))) > 1000) {
                loud++;
            }
        }
        assertTrue(loud > 1000);
    }

    @Test
    public void engineSpeaksAfterAnotherIsDestroyed() {
        STTSEngine other = new STTSEngine();
        other.create();
        STTSEngine engine = new STTSEngine();
        RecordingListener listener = new RecordingListener();
        assertEquals(0, engine.create());
        assertEquals(0, engine.configure(config("secret", "")));
        assertEquals(0, engine.setListener(listener));
        assertEquals(0, engine.start());
        // The other engine is destroyed while this one runs; this engine must still finish its
        // sentence afterwards.
        assertEquals(0, other.destroy());
        assertEquals(0, engine.process(new STTSInput("Hello."), null));
        assertEquals(Arrays.asList(ISTTSListener.AI_STTS_CB_PROCESS, ISTTSListener.AI_STTS_CB_DONE),
                listener.states);
        engine.stop();
        engine.destroy();
    }

    @Test
    public void wrongKeyGives401AfterError() {
        RecordingListener listener = speak(config("wrong", ""), "Hello.");
        // A wrong key produces the error state alone, with no processing state before it, and a
        // single RESPONSE_UNAUTHORIZED code.
        assertEquals(Arrays.asList(ISTTSListener.AI_STTS_CB_ERROR), listener.states);
        assertEquals(Arrays.asList(STTSResult.RESPONSE_UNAUTHORIZED), listener.errors);
    }

    @Test
    public void sentenceLengthIsChecked() {
        // One character over MAX_TEXT_LENGTH and the empty sentence both fail with
        // ERR_TEXT_LENGTH_EXCEED.
        char[] longText = new char[STTSEngine.MAX_TEXT_LENGTH + 1];
        Arrays.fill(longText, 'a');
        for (String sentence : new String[]{"", new String(longText)}) {
            RecordingListener listener = speak(config("secret", ""), sentence);
            assertEquals(Arrays.asList(ISTTSListener.AI_STTS_CB_ERROR), listener.states);
            assertEquals(Arrays.asList(STTSResult.ERR_TEXT_LENGTH_EXCEED), listener.errors);
        }
    }

    @Test
    public void configValuesAreChecked() {
        STTSEngine engine = new STTSEngine();
        engine.create();
        // An unknown pitch value or an unknown language gives 112; a missing serverUrl, or text
        // that is not JSON, gives 111.
        assertEquals(112, engine.configure(config("secret", ",\"pitch\":\"Loud\"")));
        assertEquals(112, engine.configure("{\"language\":\"FRA\",\"authentication\":\"k\",\"serverUrl\":\"h\"}"));
        assertEquals(111, engine.configure("{\"language\":\"ENG\",\"authentication\":\"k\"}"));
        assertEquals(111, engine.configure("not json"));
        engine.destroy();
    }
}
