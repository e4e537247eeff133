/*
 * A recorder that the caller feeds instead of a device. putBuffer copies each chunk into the
 * inherited BufferPool, can append it to a dump channel, and adds its length to a running byte
 * total, while getBuffer hands chunks back oldest first. start moves READY to RECORDING and stop
 * moves RECORDING to STOPPED. reset puts backed-up chunks back at the front of the pool so they
 * are read again.
 */
package com.lge.aip.engine.speech.recorder;

import android.media.AudioFormat;
import android.util.Log;

import com.lge.aip.engine.speech.util.MyLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ISTAudioController extends ISTAudioRecorderBase {
	private static final String TAG = "ISTAudioController";

	/**
	 * A running total of bytes given to putBuffer, not a count of buffers. It is zeroed on
	 * construction, release and reset.
	 */
	private int bufferCount = 0;

	public ISTAudioController(int sampleRate, int channel, int audioFormat) {
		try {
			short bSamples = (short) ((audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? 16
					: 8);
			short nChannels = (short) ((channel == AudioFormat.CHANNEL_IN_MONO) ? 1
					: 2);

			bufferCount = 0;

			// Starts READY at once because no audio has to be loaded first; an exception leaves
			// ERROR instead.
			mState = RecorderState.READY;
		} catch (Exception e) {
			if (e.getMessage() != null) {
				MyLog.e(TAG, e.getMessage());
			} else {
				MyLog.e(TAG,
						"Unknown error occurred while initializing recording");
			}
			mState = RecorderState.ERROR;
		}
		MyLog.d(TAG, "ISTAudioController create... :" + mState);
	}

	@Override
	public void release() {
		bufferCount = 0;

		// stop only changes RECORDING, so a recorder released from READY or ERROR keeps that state
		// while its pools are emptied.
		if (mState != RecorderState.STOPPED)
			stop();
		super.release();
		MyLog.d(TAG, "release... :" + mState);
	}

	@Override
	public void reset() {
		bufferCount = 0;

		// Backed-up chunks return to the front of the pool in their original order, ahead of
		// unread ones, so the next getBuffer calls replay them first.
		BufferPool.addAll(0, BackupPool);
		BackupPool.clear();
		if (BufferPool.size() > 0) {
			mState = RecorderState.READY;
		} else {
			mState = RecorderState.STOPPED;
		}
		MyLog.d(TAG, "reset... :" + mState);
	}

	@Override
	public void start() {
		if (mState == RecorderState.READY) {
			mState = RecorderState.RECORDING;
		} else {
			MyLog.e(TAG, "start() called on illegal state:" + mState);
			// Any start outside READY, including a second start while RECORDING, ends in ERROR.
			mState = RecorderState.ERROR;
		}
		MyLog.d(TAG, "start... :" + mState);
	}

	@Override
	public void stop() {
		if (mState == RecorderState.RECORDING) {
			mState = RecorderState.STOPPED;
		}
		MyLog.d(TAG, "stop... :" + mState);
	}

	public boolean putBuffer(byte[] buffer, FileChannel chDump) {
		if (BufferPool == null)
			return false;
		// Copies the chunk, so later reuse of the caller's array does not change queued audio; a
		// null buffer throws NullPointerException here.
		ByteArray byteArray = new ByteArray(buffer, buffer.length);
		BufferPool.add(byteArray);

		bufferCount += buffer.length;

		if (chDump != null) {
			try {
				// Writing at the channel's current size appends without moving its position. A
				// failed write is only logged, and the chunk stays queued and counted.
				chDump.write(ByteBuffer.wrap(buffer), chDump.size());
			} catch (IOException e) {
				Log.w(TAG, "exception during writing dump", e);
			}
		}

		return true;
	}

	@Override
	public byte[] getBuffer(boolean bBackup) {
		byte[] array = super.getBuffer(bBackup);

		return array;
	}

	public int getBufferCount() {
		return bufferCount;
	}

	public void setBufferCount(int bufferCount) {
		this.bufferCount = bufferCount;
	}
}
