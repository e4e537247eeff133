package com.lge.aip.engine.base;

import java.util.List;

/**
 * A class for Audio Input Engines.
 */
public class AudioInputData implements IEngineInputData, MonoAudioInputData {

    /**
     * mMicData holds one PCM array per mic channel. mFrame is the channel count, not a frame
     * count. mSize is bytes per channel, and mFrameSize is 16-bit samples per channel.
     */
    byte[][] mMicData;
    byte[][] mRefData;
    int mSize;
    int mFrameSize;
    int mFrame;

    /**
     * Constructor of AudioInputData.
     *
     * @param bufferSize  : input pcm size.
     */
    public AudioInputData(int bufferSize) {
        // This builds a single mic channel with no reference channel, so setReference will throw.
        this(1, 0, bufferSize);
    }

    /**
     * Constructor of AudioInputData.
     *
     * @param micChannelCount : mic channel count.
     * @param bufferSize  : input pcm size.
     */
    public AudioInputData(int micChannelCount, int bufferSize) {
        this(micChannelCount, 0, bufferSize);
    }

    /**
     * Constructor of AudioInputData.
     *
     * @param micChannelCount : mic channel count.
     * @param refChannelCount : reference channel count.
     * @param bufferSize  : input pcm size.
     */
    public AudioInputData(int micChannelCount, int refChannelCount, int bufferSize) {
        // Channel slots stay null until setAudio fills them. mRefData is allocated only when
        // refChannelCount > 0; otherwise setReference throws IllegalStateException.
        this.mMicData = new byte[micChannelCount][];

        if (refChannelCount > 0) {
            this.mRefData = new byte[refChannelCount][];
        }
        this.mFrame = micChannelCount;
        this.mSize = bufferSize;
        // Samples are 16-bit, so an odd trailing byte is dropped. For example, 320 bytes gives 160
        // samples and 321 bytes also gives 160.
        this.mFrameSize = bufferSize / 2;
    }

    /**
     * Constructor of AudioInputData.
     *
     * @param data  : input pcm data array.
     * @param ref   : ref pcm data array.
     */
    public AudioInputData(List<byte[]> data, byte[] ref) {
        if (data != null && data.size() > 0) {
            // The size comes from the last list element, and every channel is expected to have
            // that length. For a null or empty list only mSize is set, so mMicData stays null and
            // channel getters throw NullPointerException.
            this.mSize = data.get(data.size() - 1).length;
            this.mFrame = data.size();
            this.mFrameSize = this.mSize / 2;

            this.mMicData = new byte[this.mFrame][];
            for (int i = 0; i < this.mFrame; i++) {
                this.mMicData[i] = data.get(i);
            }

            // There is always exactly one reference slot, even when ref is null, so
            // getReferenceChannelCount returns 1.
            this.mRefData = new byte[1][];
            this.mRefData[0] = ref;
        } else {
            this.mSize = 0;
        }
    }

    /**
     * Constructor of AudioInputData.
     *
     * @param data  : input pcm data array.
     */
    public AudioInputData(byte[] data) {
        this.mMicData = new byte[1][];
        this.mMicData[0] = data;
        setFields();
    }

    /**
     * Constructor of AudioInputData.
     *
     * @param data  : input pcm data array.
     */
    public AudioInputData(byte[][] data) {
        this.mMicData = data;
        this.mRefData = null;
        setFields();
    }

    /**
     * Constructor of AudioInputData.
     *
     * @param data  : input pcm data array.
     * @param ref   : ref pcm data array.
     */
    public AudioInputData(byte[][] data, byte[] ref) {
        this.mMicData = data;

        this.mRefData = new byte[1][];
        this.mRefData[0] = ref;

        setFields();
    }

    /**
     * Constructor of AudioInputData.
     *
     * @param data  : input pcm data array.
     * @param ref   : ref pcm data array.
     */
    public AudioInputData(byte[][] data, byte[][] ref) {
        this.mMicData = data;
        this.mRefData = ref;
        setFields();
    }

    /**
     * Size is read from channel 0 only. A null mMicData leaves all counters at 0, and a
     * zero-length array throws ArrayIndexOutOfBoundsException at [0].
     */
    private void setFields() {
        if (this.mMicData != null) {
            this.mFrame = this.mMicData.length;
            this.mSize = this.mMicData[0].length;
            this.mFrameSize = this.mSize / 2;
        }
    }

    /**
     * Set audio input data.
     *
     * @param data  : input pcm data array.
     */
    public void setAudio(byte[][] data) {
        // mFrame, mSize and mFrameSize are not updated here, so the counts keep their earlier
        // values.
        this.mMicData = data;
    }

    /**
     * Set audio input data.
     *
     * @param channel  : mic channel (starting index : 0).
     * @param ref  : mic data array.
     */
    public void setAudio(int channel, byte[] ref) {
        this.mMicData[channel] = ref;
    }

    /**
     * Set reference (output) audio input data.
     *
     * @param data  : reference data.
     */
    public void setReference(byte[][] data) {
        // Reference channels must have been allocated at construction. This setter only replaces
        // them.
        if (this.mRefData == null) {
            throw new IllegalStateException("Reference channel is not initialized.");
        }
        this.mRefData = data;
    }

    /**
     * Set reference (output) audio input data.
     *
     * @param channel   : ref channel (starting index : 0).
     * @param ref       : reference data.
     */
    public void setReference(int channel, byte[] ref) {
        if (this.mRefData == null) {
            throw new IllegalStateException("Reference channel is not initialized.");
        }

        this.mRefData[channel] = ref;
    }

    /**
     * Get audio input data array count.
     *
     * @return  : audio data array count.
     */
    public int getAudioChannelCount() {
        return this.mFrame;
    }

    /**
     * Get reference data array count.
     *
     * @return  : ref data array count.
     */
    public int getReferenceChannelCount() {
        if (this.mRefData != null) {
            return this.mRefData.length;
        }
        return 0;
    }

    /**
     * Get audio input data array.
     *
     * @return  : audio data array.
     */
    public byte[][] getAudio() {
        return this.mMicData;
    }

    /**
     * Get audio input data.
     *
     * @param channel   : audio input data channel (starting index : 0).
     * @return          : audio data array.
     */
    public byte[] getAudio(int channel) {
        return this.mMicData[channel];
    }

    /**
     * Get audio input data size.
     *
     * @return  : audio data size.
     */
    public int getSize() {
        return this.mSize;
    }

    /**
     * Get audio input data frame size.
     *
     * @return  : audio data frame size.
     */
    public int getFrameSize() {
        return this.mFrameSize;
    }

    /**
     * Get audio input data frame count.
     *
     * @return  : audio data frame count.
     */
    public int getFrame() {
        return this.mFrame;
    }

    /**
     * Get mono mic audio input data.
     *
     * @return  : mono audio data.
     */
    @Override
    public byte[] getMonoMicData() {
        return mMicData[0];
    }

    /**
     * Get channel count.
     *
     * @return  : channel count
     */
    public int getChannelSize() {
        return mMicData.length;
    }


    /**
     * Get multi-channel mic audio input data.
     *
     * @return  : mic audio data array.
     */
    public byte[][] getMultiMicData() {
        // This interleaves the per-channel arrays sample by sample into one stream, then cuts that
        // stream into rows of mSize bytes. For example, with two channels A=[a0 a1 a2 a3] and
        // B=[b0 b1 b2 b3], row 0 becomes a0 a1 b0 b1 and row 1 becomes a2 a3 b2 b3. Every channel
        // needs at least mSize bytes, and mSize must be even or i+1 runs past the end.
        byte[][] data = new byte[mMicData.length][mSize];

        int outChannelIndex = 0;
        int outBufferIndex = 0;
        for (int i = 0; i < mSize; i += 2) { // 16bit PCM
            for (int j = 0; j< mMicData.length; j++) {
                if (outBufferIndex >= mSize) {
                    outBufferIndex = 0;
                    outChannelIndex++;
                }
                data[outChannelIndex][outBufferIndex] = mMicData[j][i];
                data[outChannelIndex][outBufferIndex + 1] = mMicData[j][i + 1];
                outBufferIndex += 2; // 16bit PCM
            }
        }

        return data;
    }
}
