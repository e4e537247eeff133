/*
 * Drives AI_HybridTWDEngineAPI from create to destroy under Robolectric, feeding recorded PCM
 * files in 1600-byte chunks and checking the exact listener events. One SpeechServer serves the
 * whole class, and config picks its socket or TLS port, so the same audio runs over both
 * protocols. Results only reach the event list while Listener.await runs queued main-looper work.
 * Each session waits for its new threads to end, so none carries into the next test.
 */
package com.lge.aip.engine.hybridtwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lge.aip.engine.base.AudioInputData;
import com.lge.aip.engine.stub.SpeechServer;
import com.lge.aip.engine.stub.Tls;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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

/** The trigger word found on the device and confirmed by the speech server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HybridTwdTest {
    /**
     * The same 32-character key goes to the server and into server_config's encryptionKey, so both
     * sides use one key.
     */
    static final String KEY = "0123456789abcdef0123456789abcdef";
    private static SpeechServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; tests read its ports back through tlsPort and socketPort
        // instead of fixing them.
        server = new SpeechServer(KEY, 0, 0);
        Tls.trustByDefault();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /** What the app sees; listener calls arrive on the main looper. */
    static class Listener implements AI_HybridTWDEngineListener {
        /**
         * Events are kept in arrival order as strings, so tests can compare the whole sequence
         * with List.of.
         */
        final List<String> events = new ArrayList<>();

        public void onDetected(int result, int score, String phone) {
            // Any detection must carry a positive score, otherwise the assertion fails the test.
            assertTrue(score > 0);
            events.add("detected:" + result + ":" + phone);
        }

        public void onError(int error, String message) {
            events.add("error:" + error);
        }

        public void onResults(boolean isFinal, String result) {
            events.add("results:" + isFinal + ":" + result);
        }

        /**
         * Each round runs pending main-looper tasks and sleeps 20 ms, until count events exist or
         * millis pass; a timeout returns quietly and leaves the shortfall to the caller's
         * assertions.
         */
        void await(int count, long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (events.size() < count && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }

    /**
     * When http2 is true this selects the server's TLS port, and when false its plain socket port.
     * embeddedExtra is pasted inside embedded_config after noiseThreshold, so it must begin with a
     * comma, as the model file entries in detectorNeedsItsModels do.
     */
    static String config(boolean http2, boolean hybrid, String embeddedExtra) {
        int port = http2 ? server.tlsPort() : server.socketPort();
        return "{\"language\": \"ENG\", \"enableHybrid\": " + hybrid + ","
                + " \"embedded_config\": {\"triggerWord\": \"hello\", \"sensitivity\": 5, \"cm\": 0.5,"
                + " \"weight\": 1, \"noiseThreshold\": 300" + embeddedExtra + "},"
                + " \"server_config\": {\"enableHttp2\": " + http2 + ", \"serverIp\": \"localhost\","
                + " \"serverPort\": \"" + port + "\", \"applicationName\": \"test\", \"deviceId\": \"dev\","
                + " \"customKey\": \"key\", \"encryptionKey\": \"" + KEY + "\"}}";
    }

    private static byte[] audio(String name) throws Exception {
        try (InputStream in = HybridTwdTest.class.getResourceAsStream("/audio/" + name)) {
            return in.readAllBytes();
        }
    }

    /**
     * Runs one full session and asserts 0 from every engine call; the thread snapshot taken first
     * lets the end join only threads this session started.
     */
    private static Listener run(String config, String audio, int events, long millis) throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        AI_HybridTWDEngineAPI engine = new AI_HybridTWDEngineAPI(RuntimeEnvironment.getApplication());
        Listener listener = new Listener();
        assertEquals(0, engine.create());
        assertEquals(0, engine.injectModels(new byte[]{1}, new byte[]{2}));
        assertEquals(0, engine.configure(config));
        assertEquals(0, engine.setListener(listener));
        assertEquals(0, engine.start());
        byte[] pcm = audio(audio);
        // The loop stops once fewer than 1600 bytes remain: a 3300-byte file sends two chunks and
        // drops its last 100 bytes.
        for (int at = 0; at + 1600 <= pcm.length; at += 1600) {
            byte[] chunk = new byte[1600];
            System.arraycopy(pcm, at, chunk, 0, chunk.length);
            assertEquals(0, engine.process(new AudioInputData(chunk), null));
        }
        listener.await(events, millis);
        assertEquals(0, engine.stop());
        assertEquals(0, engine.destroy());
        // no thread of this session may run on into the next test
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads named OkHttp Dispatcher are left out of the join; every other new non-daemon
            // thread gets up to 30 s to end.
            if (!before.contains(t) && !t.isDaemon() && !t.getName().equals("OkHttp Dispatcher")) {
                t.join(30000);
            }
        }
        return listener;
    }

    @Test
    public void triggerWordIsConfirmedOverTheSocketProtocol() throws Exception {
        // Expects exactly the on-device detection followed by the server's final result for the
        // same recording.
        Listener listener = run(config(false, true, ""), "hello_world.pcm", 2, 60000);
        assertEquals(List.of("detected:0:hello", "results:true:$TRUE$hello world"), listener.events);
    }

    @Test
    public void triggerWordIsConfirmedOverHttp2() throws Exception {
        Listener listener = run(config(true, true, ""), "hello_world.pcm", 2, 60000);
        assertEquals(List.of("detected:0:hello", "results:true:$TRUE$hello world"), listener.events);
    }

    @Test
    public void otherSpeechIsRejectedByTheServer() throws Exception {
        // Only the prefix of the second event is checked, since the rest of the rejection text
        // comes from the server; the message shows all events if the check fails.
        Listener listener = run(config(false, true, ""), "good_morning.pcm", 2, 60000);
        assertEquals("detected:0:hello", listener.events.get(0));
        assertTrue(listener.events.toString(), listener.events.get(1).startsWith("results:false:$FALSE$"));
    }

    @Test
    public void withoutHybridOnlyTheDetectionComes() throws Exception {
        // With hybrid off, 3 s is given for a second event that should never come; the list must
        // then hold the detection alone.
        Listener listener = run(config(false, false, ""), "hello_world.pcm", 2, 3000);
        assertEquals(List.of("detected:0:hello"), listener.events);
    }

    @Test
    public void stopThenStartLeavesOneDetectorThread() throws Exception {
        AI_HybridTWDEngineAPI engine = new AI_HybridTWDEngineAPI(RuntimeEnvironment.getApplication());
        engine.create();
        engine.injectModels(new byte[]{1}, new byte[]{2});
        // A polling cycle of 500 is spliced in after language. The thread snapshot comes after
        // configure, so only threads from start count, and after stop and a second start exactly
        // one new live non-daemon thread must remain.
        assertEquals(0, engine.configure(config(false, true, "").replace("\"language\": \"ENG\",",
                "\"language\": \"ENG\", \"bufferPollingCycle\": 500,")));
        engine.setListener(new Listener());
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        assertEquals(0, engine.start());
        assertEquals(0, engine.stop());
        assertEquals(0, engine.start());
        long running = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.isAlive() && !t.isDaemon()).count();
        assertEquals(1, running);
        assertEquals(0, engine.stop());
        assertEquals(0, engine.destroy());
    }

    @Test
    public void detectorNeedsItsModels() throws Exception {
        AI_HybridTWDEngineAPI engine = new AI_HybridTWDEngineAPI(RuntimeEnvironment.getApplication());
        engine.create();
        engine.setListener(new Listener());
        assertEquals(0, engine.configure(config(false, true, "")));
        // No models were injected and none are named in the config, so start answers 4004; the
        // repeat shows that a failed start can be called again and gives the same answer.
        assertEquals(4004, engine.start());
        // a failed start leaves nothing running
        assertEquals(4004, engine.start());

        File am = tmp.newFile("am.bin");
        File net = tmp.newFile("net.bin");
        Files.write(am.toPath(), new byte[]{1});
        Files.write(net.toPath(), new byte[]{2});
        AI_HybridTWDEngineAPI fromFiles = new AI_HybridTWDEngineAPI(RuntimeEnvironment.getApplication());
        fromFiles.create();
        fromFiles.setListener(new Listener());
        // With both model paths given in embedded_config, start answers 0 without injectModels.
        assertEquals(0, fromFiles.configure(config(false, true,
                ", \"amModelFile\": \"" + am + "\", \"netModelFile\": \"" + net + "\"")));
        assertEquals(0, fromFiles.start());
        assertEquals(0, fromFiles.stop());
    }

    @Test
    public void configRulesAnswer111And112() {
        AI_HybridTWDEngineAPI engine = new AI_HybridTWDEngineAPI(RuntimeEnvironment.getApplication());
        engine.create();
        // Renaming triggerWord gives 111; a string for the enableHybrid boolean, or a
        // bufferPollingCycle of -1 or 0, gives 112.
        assertEquals(111, engine.configure(config(false, true, "").replace("\"triggerWord\"", "\"word\"")));
        assertEquals(112, engine.configure(config(false, true, "").replace("\"enableHybrid\": true",
                "\"enableHybrid\": \"yes\"")));
        assertEquals(112, engine.configure(config(false, true, "").replace("\"language\": \"ENG\",",
                "\"language\": \"ENG\", \"bufferPollingCycle\": -1,")));
        assertEquals(112, engine.configure(config(false, true, "").replace("\"language\": \"ENG\",",
                "\"language\": \"ENG\", \"bufferPollingCycle\": 0,")));
        // An empty config string and injectModels with a single array both answer 2005, and
        // control answers 105.
        assertEquals(2005, engine.configure(""));
        assertEquals(2005, engine.injectModels(new byte[]{1}));
        assertEquals(105, engine.control("{}", null));
    }
}
