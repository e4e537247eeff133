/*
 * Part of the STAND-INS for the TTS and speech servers: a self-signed certificate for localhost,
 * made once per process with the JDK's keytool. The same context serves the stand-ins and lets
 * the app side (tests, example) trust them; trustByDefault() makes it the JVM's default trust
 * store, for clients that keep the platform's checks.
 */
package com.lge.aip.engine.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Tls {
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static SSLContext context;
    private static File store;

    private Tls() {
    }

    public static synchronized SSLContext context() throws Exception {
        if (context == null) {
            store = File.createTempFile("stub-tls", ".p12");
            store.delete();
            store.deleteOnExit();
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            context = ctx;
        }
        return context;
    }

    /** The stand-ins' certificate becomes what the JVM's default trust managers trust. */
    public static synchronized void trustByDefault() throws Exception {
        context();
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
