/*
 * Two-level cache for Serializable values. put writes to an in-memory LruCache and to a DiskCache.
 * get and getList check memory first, then disk, and copy disk hits back into memory. Every public
 * method first turns the caller's id into the MD5 of "cache_" plus the id, so both layers share
 * one key. The singleton is built on the first getInstance from LanTunApplication.getInstance, so
 * the Application's onCreate must have run first. Entries never expire; they leave memory by LRU
 * eviction and disk by DiskCache's size limit, remove or clear.
 */
package com.milavan.lantun.android.component.cache;

import android.content.Context;
import android.os.Environment;
import android.util.LruCache;

import com.milavan.android.dynamic.utils.FileUtil;
import com.milavan.android.dynamic.utils.MD5;
import com.milavan.lantun.android.LanTunApplication;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 文件缓存管理器，仅用于内存和磁盘缓存，不具有过期时间管理功能.
 */
public class FileCache {

    private static final String TAG = "FileCache";

    /**
     * Not final because clear replaces it with a fresh DiskCache on the same path.
     */
    private DiskCache mDiskCache;
    /**
     * Holds values of any type, single objects and lists alike, under the hashed key.
     */
    private LruCache<String, Object> mMemoryCache;
    private String mCachePath;

    /**
     * 构造FileCache单例
     *
     * @return Cache实例
     */
    public static FileCache getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 单例构造
     */
    private FileCache() {
        init(LanTunApplication.getInstance());
    }

    /**
     * 初始化内存缓存
     */
    private void init(Context context) {
        LogUtil.d(TAG, "init");

        // 使用最大可用内存值的1/4作为缓存的存储容量
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int memoryCacheSize = maxMemory / 4;
        // This LruCache does not override sizeOf, so each entry counts as 1 and the limit is an
        // entry count. For example, a 256 MB heap gives 262144 / 4 = 65536 entries.
        mMemoryCache = new LruCache<>(memoryCacheSize);

        // Computed once; clear later deletes this same path and reuses it.
        mCachePath = getCacheDir(context);
        mDiskCache = DiskCache.newInstance(context, mCachePath);

        LogUtil.d(TAG, "init, cachePath: " + mCachePath);
    }

    /**
     * 添加文件缓存
     *
     * @param cacheId 缓存Id
     * @param data    缓存数据
     */
    public <T extends Serializable> void put(String cacheId, T data) {

        LogUtil.d(TAG, "put   <---");
        LogUtil.d(TAG, "put   key: " + cacheId);

        final String cacheKey = getCacheKey(cacheId);

        // 保存至内存缓存
        mMemoryCache.put(cacheKey, data);

        // 保存至磁盘缓存
        mDiskCache.saveCache(cacheKey, data);

        LogUtil.d(TAG, "put   --->");
    }

    /**
     * 获取文件缓存
     *
     * @param cacheId 缓存Id
     * @return 缓存数据
     */
    public <T extends Serializable> T get(String cacheId, Class<T> clazz) {

        LogUtil.d(TAG, "get   <---");

        final String cacheKey = getCacheKey(cacheId);
        // 优先获取内存缓存
        T value = getMemoryData(cacheKey, clazz);
        if (value != null) {
            LogUtil.d(TAG, "get, find in memory success, key: " + cacheId);
            return value;
        } else {
            LogUtil.e(TAG, "get, find in memory fail, key: " + cacheId);
        }


        // 读取磁盘缓存
        value = mDiskCache.getCache(cacheKey, clazz);

        if (value != null) {
            LogUtil.d(TAG, "get, find in disk, success, key: " + cacheId);
            // 将本地缓存数据更新至内存缓存
            mMemoryCache.put(cacheKey, value);
        } else {
            LogUtil.e(TAG, "get, find in disk, not found, key: " + cacheId);
        }

        LogUtil.d(TAG, "get   --->");
        return value;

    }

    /**
     * 获取文件缓存
     *
     * @param cacheId 缓存Id
     * @return 缓存数据列表
     */
    public <T extends Serializable> List<T> getList(String cacheId, Class<T> clazz) {

        LogUtil.d(TAG, "getList   <---");

        final String cacheKey = getCacheKey(cacheId);

        // 优先获取内存缓存
        List<T> value = getMemoryDataList(cacheKey, clazz);
        if (value != null) {
            LogUtil.d(TAG, "getList, find in memory success, key: " + cacheId);
            return value;
        } else {
            LogUtil.e(TAG, "getList, find in memory fail, key: " + cacheId);
        }

        value = mDiskCache.getCacheList(cacheKey, clazz);
        if (value != null) {
            LogUtil.d(TAG, "getList, find in disk, success, key: " + cacheId);
            // 将本地缓存数据更新至内存缓存
            mMemoryCache.put(cacheKey, value);
        } else {
            LogUtil.e(TAG, "getList, find in disk, not found, key: " + cacheId);
        }

        LogUtil.d(TAG, "getList   --->");
        return value;

    }

    /**
     * 移除缓存数据
     *
     * @param cacheId 缓存Id
     */
    public void remove(String cacheId) {
        LogUtil.d(TAG, "remove   <---");
        LogUtil.d(TAG, "remove   key: " + cacheId);

        final String cacheKey = getCacheKey(cacheId);

        // 移除内存缓存
        mMemoryCache.remove(cacheKey);

        // 移除本地缓存
        mDiskCache.remove(cacheKey);

        LogUtil.d(TAG, "remove   --->");
    }

    public void clear() {
        LogUtil.d(TAG, "clear   <---");

        // 清理内存缓存
        mMemoryCache.evictAll();

        // 清理本地缓存
        FileUtil.deleteFileOrDirectory(mCachePath);
        // The open disk cache lost its directory and journal; reopen it on the emptied folder.
        mDiskCache = DiskCache.newInstance(LanTunApplication.getInstance(), mCachePath);

        LogUtil.d(TAG, "clear   --->");
    }

    /**
     * 读取缓存数据
     *
     * @param cacheKey 缓存Key
     * @return 缓存数据
     */
    private <T> T getMemoryData(String cacheKey, Class<T> clazz) {
        LogUtil.d(TAG, "getMemoryData   <---");
        LogUtil.d(TAG, "getMemoryData   key: " + cacheKey);

        Object data = mMemoryCache.get(cacheKey);

        if (data == null) {
            LogUtil.e(TAG, "getMemoryData, not found");
            return null;
        }

        // The isInstance check guards the unchecked cast below: a mismatch returns null rather
        // than failing with ClassCastException at the caller.
        if (!clazz.isInstance(data)) {
            LogUtil.e(TAG, "getMemoryData, type error, request: "
                    + clazz.getCanonicalName() + ", result: "
                    + data.getClass().getCanonicalName());
            data = null;
        }

        LogUtil.d(TAG, "getMemoryData   --->");
        return (T) data;
    }

    /**
     * 读取缓存数据
     *
     * @param cacheKey 缓存Key
     * @return 缓存数据
     */
    private <T> List<T> getMemoryDataList(String cacheKey, Class<T> clazz) {
        LogUtil.d(TAG, "getMemoryDataList   <---");
        LogUtil.d(TAG, "getMemoryDataList   key: " + cacheKey);

        Object data = mMemoryCache.get(cacheKey);
        List<T> result = null;

        if (data == null) {
            LogUtil.e(TAG, "getMemoryDataList, not found");
            return null;
        }

        if (data instanceof List) {
            result = (List<T>) data;
        } else {
            LogUtil.e(TAG, "getMemoryDataList, type error, request: "
                    + clazz.getCanonicalName() + ", result: "
                    + data.getClass().getCanonicalName());
        }

        LogUtil.d(TAG, "getMemoryDataList   --->");
        return result;
    }

    private String getCacheKey(String uniqueKey) {
        // 添加cache标记
        StringBuilder sb = new StringBuilder();
        sb.append("cache_").append(uniqueKey);
        // The same derived key is used for memory and disk, so put, get and remove with one id
        // reach the same entries in both layers.
        return MD5.encode(sb.toString());
    }

    private String getCacheDir(Context context) {
        final String cachePath;
        // Uses the external cache directory when external storage is mounted or not removable. It
        // falls back to the internal cache directory otherwise, or when getExternalCacheDir
        // returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir() != null ? context.getExternalCacheDir().getPath() : context.getCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return cachePath;
    }

    /**
     * 单例
     */
    private static class SingletonHolder {
        private static final FileCache instance = new FileCache();
    }
}
