package com.lge.aip.engine.speech.recorder;

public class ByteArray 
{
    private byte[] array = null;

    /**
     * Copies the first len bytes of ar, so the caller may reuse ar afterwards. A len above
     * ar.length throws.
     */
    public ByteArray(byte[] ar, int len)
    {
        array = new byte[len];
        System.arraycopy(ar, 0, array, 0, len);
    }

    /**
     * @return the internal array itself, not a copy
     */
    public byte[] array()
    {
        return array;
    }
}
