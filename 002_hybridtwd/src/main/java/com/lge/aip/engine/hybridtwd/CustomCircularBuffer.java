/*
 * Keeps audio PCM bytes in a ring buffer. putDataToPcmBuffer writes at mReadTo, and
 * getDataFromPcmBuffer takes fixed-size chunks from mReadFrom; both wrap at mBufferSize, and
 * mPcmBufferLen counts unread bytes. When writes outrun reads, the oldest bytes are dropped
 * instead of blocking. setEpdSkipBytes rewinds the read side so bytes already read are delivered
 * again. A size given to setBufferLen applies only after init() reallocates.
 */
package com.lge.aip.engine.hybridtwd;

import android.util.Log;

class CustomCircularBuffer {
    private static final String TAG = "CustomCircularBuffer";

    /**
     * 1920000 equals 60 * PCM_ONE_SEC, the same 60-second size setBufferLen falls back to.
     */
    private static final int RING_BUFFER_SIZE = 1920000;
    private static final int PCM_ONE_SEC = 32000;

    private byte[] mPcmBuffer;
    private int mBufferSize = RING_BUFFER_SIZE;
    private int mPcmBufferLen;
    private int mReadFrom = 0;
    private int mReadTo = 0;

    public CustomCircularBuffer() {
        init();
    }

    public synchronized void init() {
        // Allocates at the current mBufferSize, so call this after setBufferLen for a new size to
        // apply; all buffered data is discarded.
        mPcmBuffer = new byte[mBufferSize];
        mReadFrom = 0;
        mReadTo = 0;
        mPcmBufferLen = 0;
    }

    public synchronized byte[] getDataFromPcmBuffer(int dataSize) {
        byte[] bData = null;
        // Returns null and consumes nothing when fewer than dataSize bytes are buffered.
        if (mPcmBufferLen >= dataSize) {
            bData = new byte[dataSize];
            try {
                if (mReadFrom + dataSize > mBufferSize) {
                    // Wrapped read example: size 10, mReadFrom 8, dataSize 5 copies 2 bytes from
                    // index 8, then 3 from index 0, and mReadFrom becomes 13 % 10 = 3.
                    int remainLength = mBufferSize - mReadFrom;
                    System.arraycopy(mPcmBuffer, mReadFrom, bData, 0, remainLength);
                    System.arraycopy(mPcmBuffer, 0, bData, remainLength, dataSize - remainLength);
                } else {
                    System.arraycopy(mPcmBuffer, mReadFrom, bData, 0, dataSize);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.w(TAG, "getDataFromPcmBuffer:exception:", e);
                return null;
            }

            mReadFrom += dataSize;
            mReadFrom = mReadFrom % mBufferSize;
            mPcmBufferLen = mPcmBufferLen - dataSize;
        }
        return bData;
    }

    public synchronized void putDataToPcmBuffer(byte[] bData) {
        // No free-space check: writes past unread data overwrite the oldest of it, and reading
        // then resumes at the oldest audio left. A chunk longer than mBufferSize makes the second
        // copy throw.
        if (mReadTo + bData.length > mBufferSize) {
            int remainLength = mBufferSize - mReadTo;
            System.arraycopy(bData, 0, mPcmBuffer, mReadTo, remainLength);
            System.arraycopy(bData, remainLength, mPcmBuffer, 0, bData.length - remainLength);
        } else {
            System.arraycopy(bData, 0, mPcmBuffer, mReadTo, bData.length);
        }
        mReadTo += bData.length;
        mReadTo = mReadTo % mBufferSize;
        mPcmBufferLen += bData.length;
        // On overflow the read point jumps to the write point: size 10 holding 8 bytes, then 4
        // more written, gives length 12, so mReadFrom = mReadTo and the length is capped at 10.
        if (mPcmBufferLen > mBufferSize) {
            mReadFrom = mReadTo;
            mPcmBufferLen = mBufferSize;
        }
    }

    /**
     * Getter of mReadFrom
     *
     * @return int mReadFrom
     */
    public synchronized int getReadFrom() {
        return mReadFrom;
    }

    /**
     * Getter of mReadTo
     *
     * @return int mReadTo
     */
    public synchronized int getReadTo() {
        return mReadTo;
    }

    /**
     * Setter of mReadFrom
     */
    public synchronized void setReadFrom(int readFrom) {
        // Moves only the index; mPcmBufferLen is left unchanged.
        mReadFrom = readFrom;
    }

    /**
     * Setter of mReadFrom with EPD skip bytes
     */
    public synchronized void setEpdSkipBytes(int epdSkipBytes) {
        // Rewinds with wrap-around: size 10, mReadFrom 2, skip 5 gives 2 - 5 + 10 = 7, and the
        // skipped bytes count as unread again.
        if ((mReadFrom - epdSkipBytes) >= 0) {
            mReadFrom -= epdSkipBytes;
        }
        else {
            mReadFrom = (mReadFrom - epdSkipBytes) + mBufferSize;
        }
        mPcmBufferLen += epdSkipBytes;
        Log.d(TAG, "[setEpdSkipBytes] mReadFrom:" + mReadFrom);
    }

    /**
     * Setter of mReadTo
     */
    public synchronized void setReadTo(int readTo) {
        mReadTo = readTo;
    }

    /**
     * set internalBufferLen
     *
     * @param internalBufferLen length of internal buffer in seconds
     */
    public void setBufferLen(int internalBufferLen) {

        if (internalBufferLen <= 0) {
            internalBufferLen = 60;
            Log.w(TAG, "setBufferLen: given internalBufferLength is not valid, default value 60s used.");
        }

        // Size in bytes, e.g. 30 seconds gives 960000.
        mBufferSize = internalBufferLen * PCM_ONE_SEC;

        Log.d(TAG, "setBufferLen: " + mBufferSize);
    }

    /**
     * get buffer size in bytes
     */
    public int getBufferSize() {

        return mBufferSize;
    }
}
