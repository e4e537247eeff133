/*
 * Replays a raw audio file. The constructor reads the whole file into BufferPool as chunks of up
 * to 800 bytes and becomes READY if at least one chunk was read. Callers then start, pull chunks
 * with getBuffer, which stops the recorder once the pool runs empty, and can reset to requeue
 * chunks that were read with backup.
 */
package com.lge.aip.engine.speech.recorder;

import android.media.AudioFormat;

import com.lge.aip.engine.speech.util.MyLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ISTOfflineAudioRecorder extends ISTAudioRecorderBase {
	private static final String TAG = ISTOfflineAudioRecorder.class.getName();

	public ISTOfflineAudioRecorder(String strFileName, int sampleRate,
			int channel, int audioFormat) {

		try {
			short bSamples = (short) ((audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? 16
					: 8);
			short nChannels = (short) ((channel == AudioFormat.CHANNEL_IN_MONO) ? 1
					: 2);

			int framePeriod = sampleRate * TIMER_INTERVAL / 1000;
			// Chunks hold up to 800 bytes; when every read fills the buffer, a 2000-byte file
			// gives chunks of 800, 800 and 400.
			int BufferSize = 800;
			buffer = new byte[BufferSize];

			MyLog.d(TAG, "filename=" + strFileName);
			FileInputStream istream = new FileInputStream(strFileName);
			int size = 0;

			// ByteArray copies only the bytes just read, so the shared buffer can be overwritten
			// by the next read.
			while ((size = istream.read(buffer)) > 0) {
				ByteArray buf = new ByteArray(buffer, size);
				BufferPool.add(buf);
			}
			istream.close();

			MyLog.d(TAG, "BufferPool size=" + BufferPool.size());

			// An empty file leaves the inherited STOPPED state, so a later start sets ERROR.
			if (BufferPool.size() > 0)
				mState = RecorderState.READY;
		} catch (FileNotFoundException ex) {
			MyLog.e(TAG, "There is no file: " + strFileName);
			mState = RecorderState.ERROR;
		} catch (Exception e) {
			if (e.getMessage() != null) {
				MyLog.e(TAG, e.getMessage());
			} else {
				MyLog.e(TAG,
						"Unknown error occurred while initializing recording");
			}
			mState = RecorderState.ERROR;
		}
	}

	@Override
	public void release() {
		// stop only changes RECORDING; after it, both pools are emptied.
		stop();
		super.release();
	}

	@Override
	public void reset() {
		// Requeues backed-up chunks at the front in their original order; an empty result means
		// STOPPED, since there is nothing left to play.
		BufferPool.addAll(0, BackupPool);
		BackupPool.clear();
		if (BufferPool.size() > 0) {
			mState = RecorderState.READY;
		} else {
			mState = RecorderState.STOPPED;
		}
	}

	@Override
	public void start() {
		if (mState == RecorderState.READY) {
			mState = RecorderState.RECORDING;
		} else {
			MyLog.e(TAG, "start() called on illegal state:" + mState);
			mState = RecorderState.ERROR;
		}
	}

	@Override
	public void stop() {
		if (mState == RecorderState.RECORDING) {
			mState = RecorderState.STOPPED;
		}
	}

	@Override
	public byte[] getBuffer(boolean bBackup) {
		byte[] data = super.getBuffer(bBackup);

		// Taking the last chunk turns RECORDING into STOPPED, so getRecorderState signals end of
		// file; a null return also means the pool was already empty.
		if (BufferPool.size() == 0) {
			stop();
		}

		return data;
	}
}
