/*
 * STAND-IN for the speech server, on ports of this machine, started with the AES key that the
 * engine's encryptionKey names. Socket side: the frames DataManager writes (length, type, crypto
 * byte; fields Base64 over AES-256), answered with the service id, 201/203 at start and end of
 * speech, results (18), partial results (32), the ASR result (207) in NLP mode and the keyword
 * result (209). The HTTP/2 channel's side, over TLS: a WebSocket control channel and the voice
 * upload by HTTPS POST, with access tokens and their refresh. It serves HTTP/1.1 on that port;
 * the engine's OkHttp client falls back to it when no HTTP/2 is offered.
 * Start it alone with: SpeechServer <aesKey> <socketPort> <tlsPort> [refreshToken]
 */
package com.lge.aip.engine.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SpeechServer implements AutoCloseable {
    static final int REQUEST = 26;
    static final int RESPONSE = 27;
    static final int PCM = 14;
    static final int EOF = 16;
    static final int TOKEN_REFRESH = 2002;
    static final int TOKEN_EXPIRED = 3007;
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final byte[] key;
    private final ServerSocket socketSide;
    private final ServerSocket tlsSide;
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, WebSocket> controlChannels = new ConcurrentHashMap<>();

    public SpeechServer(String aesKey, int socketPort, int tlsPort) throws Exception {
        key = aesKey.getBytes(StandardCharsets.UTF_8);
        InetAddress local = InetAddress.getLoopbackAddress();
        socketSide = new ServerSocket(socketPort, 50, local);
        tlsSide = Tls.context().getServerSocketFactory().createServerSocket(tlsPort, 50, local);
        accept(socketSide, this::serveSocket);
        accept(tlsSide, this::serveHttp);
    }

    public int socketPort() {
        return socketSide.getLocalPort();
    }

    public int tlsPort() {
        return tlsSide.getLocalPort();
    }

    /** A refresh token the server knows, as an app would have it from signing in. */
    public void addRefreshToken(String token) {
        refreshTokens.add(token);
    }

    @Override
    public void close() throws IOException {
        socketSide.close();
        tlsSide.close();
    }

    private static void accept(ServerSocket server, Consumer<Socket> serve) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread worker = new Thread(() -> serve.accept(s));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    // ---- socket side ------------------------------------------------------------------------

    private void serveSocket(Socket socket) {
        try (socket; DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            RecognitionSession session = null;
            while (true) {
                int length = in.readInt();
                int type = in.readInt();
                boolean crypto = in.readByte() == 1;
                if (type == REQUEST) {
                    session = openSession(in.readNBytes(length - 4), crypto, out);
                } else if (type == PCM || type == 30 || type == 34 || type == 80) {
                    byte[] data = in.readNBytes(in.readInt());
                    if (type == PCM && session != null && !session.done()) {
                        session.feed(crypto ? decrypt(data) : data);
                    }
                } else if (type == EOF && session != null) {
                    session.end();
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RecognitionSession openSession(byte[] body, boolean crypto, DataOutputStream out) throws Exception {
        // need_result, then locale, mode, app, key, device id and type, user, token, user agent,
        // and in the gateway layout the asr, nlp and syn config
        List<String> fields = new ArrayList<>();
        ByteBuffer buf = ByteBuffer.wrap(body, 1, body.length - 1);
        while (buf.remaining() >= 4) {
            byte[] field = new byte[buf.getInt()];
            buf.get(field);
            fields.add(new String(crypto && field.length > 0 ? decrypt(field) : field, StandardCharsets.UTF_8));
        }
        JsonElement asr = fields.size() > 9 ? RecognitionSession.parse(fields.get(9)) : null;
        JsonObject asrData = asr != null && asr.getAsJsonObject().has("data")
                ? asr.getAsJsonObject().getAsJsonObject("data") : new JsonObject();
        JsonElement nlp = fields.size() > 10 ? RecognitionSession.parse(fields.get(10)) : null;
        byte[] serviceId = encrypt(UUID.randomUUID().toString());
        writeFrame(out, RESPONSE, ByteBuffer.allocate(4 + serviceId.length).putInt(serviceId.length).put(serviceId).array());
        return new RecognitionSession(asrData, nlp, (type, text) -> {
            byte[] payload = new byte[0];
            if (type != RecognitionSession.START_OF_VOICE && type != RecognitionSession.END_OF_VOICE) {
                byte[] enc = encrypt(text);
                payload = ByteBuffer.allocate(8 + enc.length).putInt(1).putInt(enc.length).put(enc).array();
            }
            writeFrame(out, type, payload);
        });
    }

    private static void writeFrame(DataOutputStream out, int type, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeInt(payload.length + 4);
            out.writeInt(type);
            out.writeByte(1);
            out.write(payload);
            out.flush();
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return c;
    }

    byte[] encrypt(String text) throws IOException {
        try {
            return Base64.getMimeEncoder().encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    byte[] decrypt(byte[] base64) throws IOException {
        try {
            return cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64));
        } catch (Exception e) {
            throw new IOException("bad cipher text", e);
        }
    }

    // ---- TLS side: WebSocket control channel and voice upload --------------------------------

    private void serveHttp(Socket socket) {
        // Each connection serves one request and is then closed, although HTTP/1.1 keeps
        // connections open by default; only the 200 reply to an upload announces Connection:
        // close.
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                serveControl(in, out, headers);
            } else if (requestLine != null && requestLine.startsWith("POST ")) {
                serveVoice(in, out, headers);
            } else {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void serveControl(InputStream in, OutputStream out, Map<String, String> headers) throws Exception {
        // The handshake is accepted without checking Sec-WebSocket-Version or that a key was sent
        // at all, checks that RFC 6455 asks a server to make before it switches protocols.
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        WebSocket ws = new WebSocket(in, out);
        String token = headers.get("x-access-token");
        String serviceId = UUID.randomUUID().toString();
        if (token != null && !accessTokens.contains(token)) {
            ws.send(message(TOKEN_EXPIRED, RESPONSE, null, "access token expired"));
        } else {
            controlChannels.put(serviceId, ws);
            JsonObject data = new JsonObject();
            data.addProperty("serviceid", serviceId);
            ws.send(message(200, RESPONSE, data, null));
        }
        try {
            for (String text = ws.receive(); text != null; text = ws.receive()) {
                JsonObject request = JsonParser.parseString(text).getAsJsonObject();
                if (request.get("type").getAsInt() == TOKEN_REFRESH) {
                    ws.send(refresh(request.getAsJsonObject("message").get("refreshToken").getAsString()));
                    // the client reconnects with the new token; this channel is done
                    ws.close();
                }
            }
        } finally {
            controlChannels.remove(serviceId);
        }
    }

    private String refresh(String refreshToken) {
        if (!refreshTokens.remove(refreshToken)) {
            return message(401, TOKEN_REFRESH, null, "unknown refresh token");
        }
        JsonObject pair = new JsonObject();
        pair.addProperty("accessToken", UUID.randomUUID().toString());
        pair.addProperty("refreshToken", UUID.randomUUID().toString());
        accessTokens.add(pair.get("accessToken").getAsString());
        refreshTokens.add(pair.get("refreshToken").getAsString());
        return message(200, TOKEN_REFRESH, pair, null);
    }

    private static String message(int status, int type, JsonObject data, String text) {
        JsonObject root = new JsonObject();
        root.addProperty("status", status);
        root.addProperty("type", type);
        if (data != null) {
            root.add("data", data);
        }
        if (text != null) {
            root.addProperty("message", text);
        }
        return root.toString();
    }

    private void serveVoice(InputStream in, OutputStream out, Map<String, String> headers) throws Exception {
        WebSocket ws = controlChannels.get(String.valueOf(headers.get("serviceid")));
        if (ws == null) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        InputStream body = new ChunkedInput(in);
        String contentType = headers.get("content-type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        // multipart: the metadata part (the engine's config), then the audio part to the end
        readLine(body);
        skipPartHeaders(body);
        StringBuilder metadata = new StringBuilder();
        for (String line = readLine(body); line != null && !line.equals(boundary); line = readLine(body)) {
            metadata.append(line).append('\n');
        }
        skipPartHeaders(body);
        JsonObject config = JsonParser.parseString(metadata.toString()).getAsJsonObject();
        JsonObject asrData = config.getAsJsonObject("asr").getAsJsonObject("data");
        JsonObject nlp = config.has("nlp") ? config.getAsJsonObject("nlp") : null;
        JsonElement nlpData = nlp != null && nlp.get("support").getAsBoolean() ? nlp.get("data") : null;
        RecognitionSession session = new RecognitionSession(asrData, nlpData, (type, text) -> {
            JsonObject data = new JsonObject();
            if (text.startsWith("{")) {
                data.add("message", JsonParser.parseString(text));
            } else {
                data.addProperty("message", text);
            }
            ws.send(message(200, type, data, null));
        });
        byte[] buf = new byte[3200];
        try {
            // Every byte after the audio part's headers is fed in as audio, closing boundary
            // included, until the session is done, where a multipart parser would end the part at
            // the boundary.
            for (int n = body.read(buf); n > 0 && !session.done(); n = body.read(buf)) {
                byte[] chunk = new byte[n];
                System.arraycopy(buf, 0, chunk, 0, n);
                session.feed(chunk);
            }
            session.end();
        } finally {
            // closing the control channel ends the client's upload
            ws.close();
        }
        try {
            body.transferTo(OutputStream.nullOutputStream());
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            // the client closed the upload itself
        }
    }

    private static void skipPartHeaders(InputStream in) throws IOException {
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            // part headers are not needed
        }
    }

    /** One line up to LF, without CR/LF; null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String s = line.toString(StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    public static void main(String[] args) throws Exception {
        SpeechServer server = new SpeechServer(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        if (args.length > 3) {
            server.addRefreshToken(args[3]);
        }
        System.out.println("speech stand-in: socket port " + server.socketPort() + ", TLS port " + server.tlsPort());
        Thread.currentThread().join();
    }
}
