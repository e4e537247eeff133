/*
 * Base for recorders that queue audio as ByteArray chunks. BufferPool holds chunks waiting to be
 * read, and BackupPool keeps chunks read with backup on so they can be replayed or written to a
 * file. Both lists are synchronized wrappers, so a single add or remove is atomic, but getBuffer's
 * size check and its remove are separate steps. Subclasses drive mState through start, stop and
 * reset, and dump drains BackupPool into a timestamped raw file.
 */
package com.lge.aip.engine.speech.recorder;

import com.lge.aip.engine.speech.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class ISTAudioRecorderBase 
{
    private static final String TAG = ISTAudioRecorderBase.class.getName();

    public static final int TIMER_INTERVAL = 40; // Milliseconds
    public static final int JAVA_BUFFER_INTERVAL = 20000;
    public static final int NUM_JAVA_BUFFER = 500;
    
    public enum RecorderState {INITIALIZING, READY, RECORDING, ERROR, STOPPING, STOPPED};
    
    /**
     * Begins STOPPED; subclasses set READY once audio is available.
     */
    protected RecorderState mState;
    protected List<ByteArray> BufferPool = null;
    protected List<ByteArray> BackupPool = null;    
    /**
     * Scratch read buffer that subclasses fill; ISTOfflineAudioRecorder uses it while loading its
     * file.
     */
    public byte buffer[] = null;

    public ISTAudioRecorderBase() {
        mState = RecorderState.STOPPED;
        BufferPool = Collections.synchronizedList(new LinkedList<ByteArray>());
        BackupPool = Collections.synchronizedList(new LinkedList<ByteArray>());
    }

    public abstract void start();
    public abstract void stop();
    public abstract void reset();

    public void release() {
    	if (BufferPool != null) BufferPool.clear();
        if (BackupPool != null) BackupPool.clear();
    }

    public RecorderState getRecorderState() {
        return mState;
    }

    public byte[] getBuffer(boolean bBackup)
    {
        if (BufferPool == null)
            return null;

        if (BufferPool == null || BufferPool.size() <= 0)
            return null;
        // Removes the oldest chunk. With bBackup set, the chunk also moves to BackupPool, where
        // reset can requeue it or dump can write it. The return value is the chunk's array itself.
        ByteArray buf = BufferPool.remove(0);
        if (bBackup)
        {
            BackupPool.add(buf);
        }
        return buf.array();
    }  

    public void dump(String base_dir)
    {    	
    	File ftargetLocation = new File(base_dir);
		if(ftargetLocation.exists()==false) ftargetLocation.mkdirs();
    	
    	Calendar recent = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March is written as 2. base_dir is joined with no
        // separator, so it must end with one, or the file lands beside the directory under a
        // combined name.
        String tnow = recent.get(Calendar.YEAR) + "_" + recent.get(Calendar.MONTH) + "_" + recent.get(Calendar.DAY_OF_MONTH) + "_" +recent.get(Calendar.HOUR_OF_DAY) + "_" +recent.get(Calendar.MINUTE) + "_" + recent.get(Calendar.SECOND) + ".pcm";
        OutputStream fos = null;
        try
        {
            fos = new FileOutputStream(base_dir + tnow);
            // Drains BackupPool while writing. If a write fails, the chunk being written has
            // already been removed, and the chunks after it stay in the pool.
            while (!BackupPool.isEmpty())
            {
                ByteArray buf = BackupPool.remove(0);
                fos.write(buf.array(), 0, buf.array().length);
                buf = null;
            }
        }
        catch (Exception e)
        {
            MyLog.w(TAG, "dump failed: " + e.getMessage());
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                fos = null;
            }
            ftargetLocation = null;
        }
    }
}
