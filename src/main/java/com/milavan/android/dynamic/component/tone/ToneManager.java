/*
 * Plays short sounds from Android resource ids through one shared SoundPool. load registers a
 * resource and records the pool's sound id for it. play looks that id up and records the stream id
 * of the newest playback, which pause, resume and stop then act on. A resource must be loaded
 * before play and played before pause, resume or stop, because a missing key in either
 * SparseIntArray reads as 0. Loading runs asynchronously and its completion is only logged, so a
 * play call made right after load can reach a sample that is not ready yet.
 */
package com.milavan.android.dynamic.component.tone;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.tmsx.middleware.utils.LogUtil;

public class ToneManager {

    private static final String TAG = "ToneManager";

    /**
     * Most streams the pool plays at once.
     */
    private static final int MAX_STREAMS = 4;

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static ToneManager mInstance;

    private SoundPool mSoundPool;
    private SparseIntArray mSoundIdMap;
    /**
     * Keeps only the latest stream per resource, so playing the same resource twice overwrites the
     * entry and pause, resume and stop then reach only the newest playback.
     */
    private SparseIntArray mStreamIdMap;

    public static ToneManager getInstance() {
        if (mInstance == null) {
            mInstance = new ToneManager();
        }
        return mInstance;
    }

    private ToneManager() {
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                LogUtil.d(TAG, "ToneManager onLoadComplete, sampleId: " + sampleId + ", status: " + status);
            }
        });
        mSoundIdMap = new SparseIntArray();
        mStreamIdMap = new SparseIntArray();
    }

    public void load(int resId) {
        // The load is queued with priority 1, and its sound id is stored at once, before
        // onLoadComplete reports the result.
        int soundId = mSoundPool.load(GlobalHolder.getApplication(), resId, 1);
        mSoundIdMap.put(resId, soundId);
        LogUtil.d(TAG, "load, resId: " + resId + ", soundId: " + soundId);
    }

    /** 播放 */
    public void play(int resId) {
        // Full left and right volume, priority 1, loop 0 (play once) and rate 1 (normal speed);
        // the stream id returned here is what later pause, resume and stop calls use.
        int streamId = mSoundPool.play(getSoundId(resId), 1, 1, 1, 0, 1);
        mStreamIdMap.put(resId, streamId);
        LogUtil.d(TAG, "play, streamID: " + streamId);
    }

    /** 暂停 */
    public void pause(int resId) {
        int streamId = getStreamId(resId);
        mSoundPool.pause(streamId);
        LogUtil.d(TAG, "pause, streamID: " + streamId);
    }

    /** 恢复 */
    public void resume(int resId) {
        int streamId = getStreamId(resId);
        mSoundPool.resume(streamId);
        LogUtil.d(TAG, "resume, streamID: " + streamId);
    }

    /** 停止 */
    public void stop(int resId) {
        int streamId = getStreamId(resId);
        mSoundPool.stop(streamId);
        LogUtil.d(TAG, "stop, streamID: " + streamId);
    }

    private int getSoundId(int resId) {
        // SparseIntArray.get yields 0 for a resource that was never loaded.
        int soundId = mSoundIdMap.get(resId);
        LogUtil.d(TAG, "getSoundId, resId: " + resId + ", soundId: " + soundId);
        return soundId;
    }

    private int getStreamId(int resId) {
        int streamId = mStreamIdMap.get(resId);
        LogUtil.d(TAG, "getStreamId, resId: " + resId + ", streamId: " + streamId);
        return streamId;
    }
}
