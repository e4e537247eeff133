/*
 * Part of the STAND-IN for the speech server: the server end of a WebSocket (RFC 6455 frames).
 */
package com.lge.aip.engine.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

class WebSocket {
    private static final int TEXT = 1;
    private static final int CLOSE = 8;
    private static final int PING = 9;
    private static final int PONG = 10;

    private final DataInputStream in;
    private final OutputStream out;
    private boolean closed;

    WebSocket(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = out;
    }

    void send(String text) throws IOException {
        frame(TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    synchronized void close() throws IOException {
        if (!closed) {
            frame(CLOSE, new byte[]{0x03, (byte) 0xe8});
            closed = true;
        }
    }

    private synchronized void frame(int opcode, byte[] payload) throws IOException {
        if (closed) {
            return;
        }
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xff);
        }
        out.write(payload);
        out.flush();
    }

    /** The next text message; pings are answered on the way. Null once the client closes. */
    String receive() throws IOException {
        while (true) {
            int opcode = in.readUnsignedByte() & 0x0f;
            int second = in.readUnsignedByte();
            long length = second & 0x7f;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = new byte[4];
            if ((second & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            if (opcode == CLOSE) {
                close();
                return null;
            } else if (opcode == PING) {
                frame(PONG, payload);
            } else if (opcode == TEXT) {
                return new String(payload, StandardCharsets.UTF_8);
            }
        }
    }
}
