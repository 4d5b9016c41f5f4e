/*
 * Wraps a DiskLruCache in one directory and uses StreamUtil to store and read single objects and
 * lists, one value stream per key. The cache is opened once in the constructor. If opening fails,
 * the field stays null and every later call returns false or null instead of throwing. The public
 * methods are synchronized, so calls on one instance do not interleave.
 */
package com.milavan.lantun.android.component.cache;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;
import com.milavan.lantun.android.component.cache.disklrucache.StreamUtil;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 磁盘缓存
 */
public class DiskCache {

    private static final String TAG = "DiskCache";

    // 磁盘缓存上限：20M
    private final static int MAX_SIZE = 20 * 1024 * 1024; // 20M

    private final Context mContext;
    private DiskLruCache mDiskLruCache;
    private final String mCachePath;

    public static DiskCache newInstance(Context context, String cachePath) {
        return new DiskCache(context, cachePath);
    }

    private DiskCache(Context context, String cachePath) {
        mContext = context;
        mCachePath = cachePath;
        createDiskLruCache();
    }

    private void createDiskLruCache() {
        LogUtil.d(TAG, "createDiskLruCache");

        File cacheDir = new File(mCachePath);
        if (!cacheDir.exists()) {
            // Creates the directory and any missing parents before DiskLruCache opens its journal
            // there.
            cacheDir.mkdirs();
        }

        try {
            // The app version code is passed as DiskLruCache's appVersion, so a new version code
            // discards the existing entries on open. A valueCount of 1 means each entry has a
            // single stream, at index 0.
            mDiskLruCache = DiskLruCache.open(cacheDir, AppUtil.getVersionCode(mContext), 1, MAX_SIZE);
            LogUtil.d(TAG, "createDiskLruCache success");
        } catch (IOException e) {
            LogUtil.e(TAG, "createDiskLruCache fail", e);
            e.printStackTrace();
        }
    }

    public synchronized <D> boolean saveCache(String cacheKey, D data) {
        LogUtil.d(TAG, "saveCache, key: " + cacheKey);

        if (mDiskLruCache == null) {
            LogUtil.w(TAG, "saveCache return");
            return false;
        }

        try {
            // edit returns null while another editor for the same key is open, which makes the
            // next line throw; the catch below turns that into false.
            DiskLruCache.Editor editor = mDiskLruCache.edit(cacheKey);
            if (StreamUtil.writeToStream(editor.newOutputStream(0), data)) {
                editor.commit();
            } else {
                // Aborting discards the partial write and keeps the key's previous value, if any.
                editor.abort();
            }
            // flush writes the journal so the on-disk record includes this commit or abort.
            mDiskLruCache.flush();

            LogUtil.i(TAG, "saveCache success");
            // Also reached after an abort, so true only means that no exception was thrown.
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "saveCache fail", e);
            e.printStackTrace();
        }

        return false;
    }

    public synchronized <D> D getCache(String cacheKey, Class<D> clazz) {
        LogUtil.d(TAG, "getCache, key: " + cacheKey);

        if (mDiskLruCache == null) {
            LogUtil.w(TAG, "getCache return");
            return null;
        }

        try {
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(cacheKey);
            if (snapShot != null) {
                // StreamUtil deserializes the single stream into clazz; the method returns null
                // when the key is absent or an IOException occurs.
                return StreamUtil.readStream(snapShot.getInputStream(0), clazz);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "getCache fail", e);
            e.printStackTrace();
        }

        return null;
    }

    public synchronized <D> List<D> getCacheList(String cacheKey, Class<D> clazz) {
        LogUtil.d(TAG, "getCacheList, key: " + cacheKey);

        if (mDiskLruCache == null) {
            LogUtil.w(TAG, "getCacheList return");
            return null;
        }

        try {
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(cacheKey);
            if (snapShot != null) {
                // Same lookup as getCache, but the stream is read as a list of clazz elements.
                return StreamUtil.readListStream(snapShot.getInputStream(0), clazz);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "getCacheList fail", e);
            e.printStackTrace();
        }

        return null;
    }

    public synchronized boolean remove(String cacheKey) {
        LogUtil.d(TAG, "remove, key: " + cacheKey);
        if (mDiskLruCache != null) {
            try {
                // Returns true only when an entry existed and was removed; otherwise, or when the
                // cache never opened, returns false.
                return mDiskLruCache.remove(cacheKey);
            } catch (IOException e) {
                LogUtil.e(TAG, "remove fail", e);
                e.printStackTrace();
            }
        }

        return false;
    }
}
