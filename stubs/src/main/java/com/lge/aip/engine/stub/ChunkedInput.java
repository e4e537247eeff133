/*
 * Part of the STAND-IN for the speech server: the body of a chunked HTTP/1.1 upload.
 */
package com.lge.aip.engine.stub;

import java.io.IOException;
import java.io.InputStream;

class ChunkedInput extends InputStream {
    private final InputStream in;
    private int remaining;
    private boolean ended;

    ChunkedInput(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (ended) {
            return -1;
        }
        if (remaining == 0) {
            String size = SpeechServer.readLine(in);
            remaining = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
            if (remaining == 0) {
                // Stops at the zero-size line, leaving the trailer section and final CRLF unread,
                // which HTTP/1.1 decoders consume.
                ended = true;
                return -1;
            }
        }
        int n = in.read(b, off, Math.min(len, remaining));
        if (n < 0) {
            ended = true;
            return -1;
        }
        remaining -= n;
        if (remaining == 0) {
            SpeechServer.readLine(in);
        }
        return n;
    }
}
