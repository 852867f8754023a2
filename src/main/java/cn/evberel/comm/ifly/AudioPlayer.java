/*
 * Plays a byte array of raw PCM audio through an AudioTrack in streaming mode, fed by a background
 * thread. Callers set the data with setDataSource, call prepare to build the track, then drive
 * play, pause, stop and release; each state change is stored in mPlayState and posted to the
 * handler. The playback thread writes chunks from mPlayOffset, which survives a pause so play
 * resumes where it left off. When the data runs out or a write throws, onPlayComplete marks the
 * player stopped; the thread then stops the track and hands it to the completion listener.
 */
package cn.evberel.comm.ifly;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioPlayer implements IPlayComplete {

    
    /**
     * Receives a STATE_MSG_ID message for each state change; if null, changes are only stored.
     */
    private Handler mHandler;

  
    /**
     * The what code of state messages; each message's obj is the new state as an Integer.
     */
    public static final int STATE_MSG_ID = 16;

   
    private boolean mBReady = false;
    private PlayAudioThread mPlayAudioThread;
    private int minBufSize = 0;
    /**
     * Set by stopThread on the caller's thread and read by the playback loop, hence volatile;
     * startThread clears it before each new thread.
     */
    private volatile boolean mThreadExitFlag = false;
    private byte[] mData;
    private int mPrimePlaySize = 0;
    private int mPlayOffset = 0;
    private AudioTrack mAudioTrack;
    /**
     * 0 before prepare or after release, 1 after prepare, 2 while playing, 3 when paused, 4 when
     * stopped or finished.
     */
    private int mPlayState = 0; 
    private AudioParam mAudioParam;

    public AudioPlayer(Handler mHandler, AudioParam param) {
        this.mHandler = mHandler;
        this.mAudioParam = param;
    }

    /**
     * Reads a whole file into an array sized by its length, for setDataSource; returns null if the
     * file cannot be opened or reading throws.
     */
    public byte[] getPCMData(String fileName) {
        byte[] pcmData = null;
        
        File file = new File(fileName);
        if (file == null)
            pcmData = null;
        else {
            FileInputStream inStream = null;
            long size = 0;
            try {
                inStream = new FileInputStream(file);
                if (inStream == null)
                    return null;

                size = file.length();
                pcmData = new byte[(int) size];
                inStream.read(pcmData);
                inStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                pcmData = null;
            }
        }
        return pcmData;
    }

    /**
     * A null source becomes an empty array; playing it writes zero bytes and completes after one
     * pass of the loop.
     */
    public void setDataSource(byte[] data) {
        mData = data;
        if (mData == null)
            mData = new byte[0];
    }

    /**
     * Needs a data source and AudioParam first; the track is built once, so repeat calls return
     * true without posting a state.
     */
    public boolean prepare() {
        if (mData == null || mAudioParam == null) {
            return false;
        }

        if (!mBReady) {
            try {
                createAudioTrack();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            mBReady = true;
            setPlayState(1);
        }

        return true;
    }
    

    /**
     * Joins the playback thread before releasing the track, so no write reaches a released track;
     * play returns false until prepare runs again.
     */
    public boolean release() {
        stop();
        releaseAudioTrack();
        mBReady = false;

        setPlayState(0);
        return true;
    }

    public boolean play() {

        if (mBReady == false) return false;

        // State 4 is folded into 1, so play after stop or completion resets the offset to 0, while
        // resuming from 3 keeps it.
        if (mPlayState == 4) mPlayState = 1;
        
        switch (mPlayState) {
        case 1:
            mPlayOffset = 0;
            setPlayState(2);
            startThread();
            break;
        case 2:
            break;
        case 3:
            setPlayState(2);
            startThread();
            break;
        case 4:
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Acts only while playing; the thread is joined, so nothing is written once this returns.
     */
    public boolean pause() {
        if (mBReady == false) return false;
        
        if (mPlayState == 2) {
            setPlayState(3);
            stopThread();
        }
        return true;
    }

    public boolean stop() {
        if (mBReady == false) return false;
        
        setPlayState(4);
        stopThread();
        return true;
    }
    OnCompleteListener listener;

    /**
     * Synchronized because the playback thread also calls it through onPlayComplete.
     */
    private synchronized void setPlayState(int mPlayState) {
        this.mPlayState = mPlayState;
        if (mHandler != null) {
            Message mes = mHandler.obtainMessage(AudioPlayer.STATE_MSG_ID);
            mes.obj = this.mPlayState;
            mes.sendToTarget();
        }
    }

    private void createAudioTrack() throws Exception {
        minBufSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit);
        // Each write is twice the track's buffer, e.g. a minimum buffer of 4096 bytes gives
        // 8192-byte chunks.
        mPrimePlaySize = minBufSize * 2;
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency, mAudioParam.mChannel,
                mAudioParam.mSampBit, minBufSize, AudioTrack.MODE_STREAM);

    }

    private void releaseAudioTrack() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * Does nothing while a thread exists, so a second play never starts a second writer.
     */
    private void startThread() {
        if (mPlayAudioThread == null) {
            mThreadExitFlag = false;
            mPlayAudioThread = new PlayAudioThread();
            mPlayAudioThread.start();
        }
    }

    private void stopThread() {
        PlayAudioThread thread = mPlayAudioThread;
        if (thread != null) {
            mThreadExitFlag = true;
            // Waits for the thread to leave the track, so the track can be released or a new
            // thread started.
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
            mPlayAudioThread = null;
        }
    }

    class PlayAudioThread extends Thread {
        @Override
        public void run() {
            mAudioTrack.play();
            while (mThreadExitFlag == false) {
                try {
                    // the last chunk may be shorter than mPrimePlaySize
                    int writeSize = Math.min(mPrimePlaySize, mData.length - mPlayOffset);
                    mAudioTrack.write(mData, mPlayOffset, writeSize);
                    // Advances by a full chunk even after a short last write: 10000 bytes in
                    // 8192-byte chunks writes 8192 then 1808, and offset 16384 passes the end.
                    mPlayOffset += mPrimePlaySize;
                } catch (Exception e) {
                    e.printStackTrace();
                    onPlayComplete();
                    break;
                }

                if (mPlayOffset >= mData.length) {
                    onPlayComplete();
                    break;
                }
            }
            if (mAudioTrack != null)
                mAudioTrack.stop();
            
            // Reached on every loop exit, pause and stop included, so the listener must be set
            // before play.
            listener.onPlayCompletel(mAudioTrack);
        }
    }

    /**
     * Runs on the playback thread; clearing the reference lets the next play start a new thread,
     * and a paused state is not overwritten with 4.
     */
    @Override
    public void onPlayComplete() {
        mPlayAudioThread = null;
        if (mPlayState != 3) {
            setPlayState(4);
        }
    }

    public void setCompleteListener(
            OnCompleteListener listener) {
        this.listener = listener;
    }
    
    public interface OnCompleteListener{
        void onPlayCompletel(AudioTrack track);
    }
    /**
     * Integer division throughout: 409600 bytes with a 4096-byte buffer gives 100 / 20 + 1 = 6;
     * returns 1 before prepare, while minBufSize is still 0.
     */
    public int getPlayerTime() {
        int time = 1; 
        if (mData != null && minBufSize != 0) {
            time = (int) Math.ceil((mData.length / minBufSize / 20)) + 1;
        }
        return time;
    }
}
