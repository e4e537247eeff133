/*
 * Runs one engine scenario chosen by command-line arguments, with Robolectric as the Android host.
 * main puts the arguments into a system property and runs this class through JUnit, and run()
 * reads them back and dispatches to tts, asr or hybrid. tts sends a sentence to a local TtsServer
 * and writes every returned buffer to a file; asr and hybrid read a PCM file, start a SpeechServer
 * on free ports and take the HTTP/2 path when the last argument is http2. Each listener prints its
 * calls, and asr and hybrid wait until a result or an error arrives before they stop and destroy
 * the engine.
 */
package com.lge.aip.engine.example;

import android.os.Bundle;
import android.os.Looper;

import com.lge.aip.engine.base.AudioInputData;
import com.lge.aip.engine.base.IEngineListener;
import com.lge.aip.engine.hybridtwd.AI_HybridTWDEngineAPI;
import com.lge.aip.engine.hybridtwd.AI_HybridTWDEngineListener;
import com.lge.aip.engine.servertts.ISTTSListener;
import com.lge.aip.engine.servertts.STTSEngine;
import com.lge.aip.engine.servertts.STTSInput;
import com.lge.aip.engine.servertts.STTSResult;
import com.lge.aip.engine.speech.AI_ASREngineAPI;
import com.lge.aip.engine.speech.AI_ASREngineListener;
import com.lge.aip.engine.stub.SpeechServer;
import com.lge.aip.engine.stub.Tls;
import com.lge.aip.engine.stub.TtsServer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Uses the engines as an app would, with Robolectric as the Android host and the stand-ins as the
 * servers, and prints every listener call. Run it through example/run.sh.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Example {
    /** The AES key the app's config and the speech server share. */
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    /** The sandbox loads this class anew, so the arguments reach it as a system property. */
    private static final String ARGS = "example.args";

    public static void main(String[] arguments) {
        // The arguments are joined with newlines and split again in run(), so an argument that
        // itself holds a newline arrives as two.
        System.setProperty(ARGS, String.join("\n", arguments));
        org.junit.runner.Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty(ARGS).split("\n");
        if (args[0].equals("tts")) {
            tts(args[1], args[2]);
        } else {
            // For asr the arguments are asr, PCM file and optional http2; for hybrid they are the
            // mode, PCM file, trigger word and optional http2. Any first argument other than tts
            // or asr runs hybrid.
            boolean http2 = args[args.length - 1].equals("http2");
            Tls.trustByDefault();
            // Port 0 gives both listening sockets free ports, and try-with-resources closes them
            // when the scenario returns or throws.
            try (SpeechServer server = new SpeechServer(KEY, 0, 0)) {
                if (args[0].equals("asr")) {
                    asr(Files.readAllBytes(Paths.get(args[1])), server, http2);
                } else {
                    hybrid(Files.readAllBytes(Paths.get(args[1])), args[2], server, http2);
                }
            }
        }
    }

    private static void tts(String sentence, String outFile) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The TtsServer expects the same key that the config passes as authentication.
        try (TtsServer server = new TtsServer(0, "example-key")) {
            // HttpsURLConnection instances created after this call use sockets from the Tls
            // context.
            HttpsURLConnection.setDefaultSSLSocketFactory(Tls.context().getSocketFactory());
            STTSEngine engine = new STTSEngine();
            engine.create();
            engine.configure("{\"language\": \"ENG\", \"authentication\": \"example-key\","
                    + " \"serverUrl\": \"localhost:" + server.port() + "\", \"format\": \"PCM\"}");
            engine.setListener(new ISTTSListener() {
                public void onBufferReceived(STTSResult result) {
                    System.out.println("onBufferReceived code=" + result.getResultCode() + " length="
                            + result.getLength() + " message=" + result.getMessage());
                    // A result may carry no buffer, and then only its code and message are
                    // printed.
                    if (result.getBuffer() != null) {
                        out.write(result.getBuffer(), 0, result.getLength());
                    }
                }

                public void onStateChanged(int state) {
                    System.out.println("onStateChanged " + state);
                }
            });
            // No wait follows process, so the file holds only what the listener wrote before the
            // server is closed and out is read.
            engine.start();
            engine.process(new STTSInput(sentence), null);
            engine.stop();
            engine.destroy();
        }
        Files.write(Paths.get(outFile), out.toByteArray());
    }

    private static void asr(byte[] pcm, SpeechServer server, boolean http2) throws Exception {
        // The HTTP/2 config is flat, with tlsPort as a number and the asr block nested; the socket
        // config nests everything under asr_config, gives socketPort as a string and carries the
        // AES key.
        String config = http2
                ? "{\"enableHttp2\": true, \"serverIp\": \"localhost\", \"serverPort\": " + server.tlsPort() + ","
                + " \"appName\": \"example\", \"authToken\": \"\", \"customKey\": \"key\", \"deviceID\": \"dev\","
                + " \"deviceType\": \"phone\", \"locale\": \"en-US\", \"recognitionMode\": \"dictation\","
                + " \"userID\": \"user\", \"asr\": {\"support\": true, \"verbose\": false, \"version\": 1,"
                + " \"data\": {\"codec\": \"pcm\", \"engine\": \"none\", \"epd\": \"server\", \"language\": \"en-US\","
                + " \"partial\": false}}, \"userAgent\": {\"product\": \"NA\", \"pcmSource\": \"file\","
                + " \"os\": \"android\", \"model\": \"NA\", \"version\": \"1.0\"}}"
                : "{\"enableHttp2\": false, \"opMode\": \"ASRONLY\", \"asr_config\": {\"serverIp\": \"localhost\","
                + " \"serverPort\": \"" + server.socketPort() + "\", \"language\": \"ENG\", \"encryptionKey\": \""
                + KEY + "\", \"customKey\": \"key\", \"applicationName\": \"example\"}}";
        CountDownLatch done = new CountDownLatch(1);
        AI_ASREngineAPI engine = new AI_ASREngineAPI(RuntimeEnvironment.getApplication());
        engine.create();
        check("configure", engine.configure(config));
        engine.setListener(new AI_ASREngineListener() {
            public void onReadyForSpeech() {
                System.out.println("onReadyForSpeech");
            }

            public void onBeginningOfSpeech() {
                System.out.println("onBeginningOfSpeech");
            }

            public void onEndOfSpeech() {
                System.out.println("onEndOfSpeech");
            }

            public void onResults(Bundle results) {
                System.out.println("onResults " + results);
                // Partial results only print; only a final result or an error releases the latch.
                if (results.getBoolean("final")) {
                    done.countDown();
                }
            }

            public void onAsrResults(Bundle results) {
                System.out.println("onAsrResults " + results);
            }

            public void onKeywordResults(Bundle results) {
                System.out.println("onKeywordResults " + results);
            }

            public void onError(int code, String message) {
                System.out.println("onError " + code + " " + message);
                done.countDown();
            }

            // Left empty, so levels and raw buffers are not printed.
            public void onRmsChanged(float rmsdB) {
            }

            public void onBufferReceived(byte[] buffer) {
            }
        });
        check("start", engine.start());
        feed(engine, pcm);
        // The await result is ignored: after 60 s without a final result or error, the engine is
        // stopped anyway.
        done.await(60, TimeUnit.SECONDS);
        engine.stop();
        engine.destroy();
    }

    private static void hybrid(byte[] pcm, String triggerWord, SpeechServer server, boolean http2) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AI_HybridTWDEngineAPI engine = new AI_HybridTWDEngineAPI(RuntimeEnvironment.getApplication());
        engine.create();
        // an app injects its trigger word models; the stand-in only needs to be given some
        check("injectModels", engine.injectModels("am".getBytes(), "net".getBytes()));
        // server_config picks the TLS or the socket port by http2, so the same SpeechServer serves
        // both paths.
        check("configure", engine.configure("{\"language\": \"ENG\", \"enableHybrid\": true,"
                + " \"embedded_config\": {\"triggerWord\": \"" + triggerWord + "\", \"sensitivity\": 5,"
                + " \"cm\": 0.5, \"weight\": 1, \"noiseThreshold\": 300}, \"server_config\": {\"enableHttp2\": "
                + http2 + ", \"serverIp\": \"localhost\", \"serverPort\": \""
                + (http2 ? server.tlsPort() : server.socketPort()) + "\", \"applicationName\": \"example\","
                + " \"deviceId\": \"dev\", \"customKey\": \"key\", \"encryptionKey\": \"" + KEY + "\"}}"));
        engine.setListener(new AI_HybridTWDEngineListener() {
            public void onDetected(int result, int score, String phone) {
                System.out.println("onDetected result=" + result + " score=" + score + " phone=" + phone);
            }

            public void onError(int error, String message) {
                System.out.println("onError " + error + " " + message);
                done.countDown();
            }

            // Any result releases the latch here, final or not.
            public void onResults(boolean isFinal, String result) {
                System.out.println("onResults " + isFinal + " " + result);
                done.countDown();
            }
        });
        check("start", engine.start());
        feed(engine, pcm);
        // the engine posts its listener calls to the main looper, which the app's main thread runs
        for (int i = 0; i < 3000 && done.getCount() > 0; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        engine.stop();
        engine.destroy();
    }

    private static void feed(com.lge.aip.engine.base.AIEngineAPI engine, byte[] pcm) {
        // The audio goes in 1600-byte chunks, each a fresh copy, and a tail shorter than 1600
        // bytes is dropped: 5000 bytes give chunks at 0, 1600 and 3200, and the last 200 bytes are
        // never sent.
        for (int at = 0; at + 1600 <= pcm.length; at += 1600) {
            byte[] chunk = new byte[1600];
            System.arraycopy(pcm, at, chunk, 0, chunk.length);
            engine.process(new AudioInputData(chunk), null);
        }
    }

    /**
     * Any nonzero code throws, which fails the JUnit run and makes main exit with 1.
     */
    private static void check(String call, int code) {
        if (code != 0) {
            throw new IllegalStateException(call + " answered " + code);
        }
    }
}
