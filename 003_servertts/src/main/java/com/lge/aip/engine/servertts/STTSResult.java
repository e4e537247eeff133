/*
 * Packs either one chunk of synthesized audio or one error for ISTTSListener.onBufferReceived. The
 * data constructor leaves resultCode at REQUEST_PROCESSED and puts the server's version header in
 * the message; the error constructor leaves buffer null and length 0.
 */
package com.lge.aip.engine.servertts;

import com.lge.aip.engine.base.IEngineResult;

public class STTSResult implements IEngineResult {
    /**
     * Engine-side codes, 0 to 4; HTTP failures instead carry the raw status, such as 401, which
     * the RESPONSE constants name.
     */
    public static final int REQUEST_PROCESSED = 0;
    public static final int ERR_INVALID_PARAM = 0x01;
    public static final int ERR_TEXT_LENGTH_EXCEED = 0x02;
    public static final int ERR_SERVER_NO_RESPONSE = 0x03;
    public static final int ERR_STOPPED_BY_EXCEPTION = 0x04;

    public static final int RESPONSE_BAD_REQUEST = 400;
    public static final int RESPONSE_UNAUTHORIZED = 401;
    public static final int RESPONSE_NOT_FOUND = 404;
    public static final int RESPONSE_INTERNAL_SERVER_ERROR = 500;
    public static final int RESPONSE_SERVER_UNAVAILABLE = 503;

    /**
     * May be longer than the chunk; only the first length bytes hold audio, and the client reuses
     * the array for its next read.
     */
    private byte[] buffer;
    private int length;
    private int resultCode = REQUEST_PROCESSED;
    private String message;

    public STTSResult(byte[] buffer, int length, String message) {
        this.buffer = buffer;
        this.length = length;
        this.message = message;
    }

    public STTSResult(int error, String msg) {
        this.resultCode = error;
        this.message = msg;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getLength() {
        return length;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
