package com.milavan.lantun.android.component.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.milavan.android.dynamic.utils.BitmapUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片缓存管理器.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    /**
     * This is memory only, keyed by file path alone. The requested size is not part of the key, so
     * whichever size is decoded first is served for any later reqWidth and reqHeight.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * The path each view last asked for, so a decode finishing late for an earlier path of a
     * reused view is not shown in it.
     */
    private final Map<ImageView, String> mViewPaths = new WeakHashMap<>();

    /**
     * 构造ImageCache
     */
    public ImageCache() {

        // 使用最大可用内存值的1/8作为缓存的存储容量
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int memoryCacheSize = maxMemory / 8;
        // Capacity and sizeOf are both in KB. For example, a 256 MB heap gives 32768 KB. A
        // 1080x1920 ARGB_8888 bitmap is 8294400 bytes, or 8100 KB, so about four of them fit.
        mMemoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * 添加Bitmap内存缓存
     *
     * @param filePath file path
     * @param bitmap bitmap
     */
    private void addBitmapToMemoryCache(String filePath, Bitmap bitmap) {
        // An existing bitmap for the path is kept, so the first decode wins.
        if (getBitmapFromMemCache(filePath) == null) {
            mMemoryCache.put(filePath, bitmap);
        }
    }

    /**
     * 获取内存中的Bitmap
     *
     * @param filePath file path
     * @return Bitmap
     */
    private Bitmap getBitmapFromMemCache(String filePath) {
        return mMemoryCache.get(filePath);
    }

    /**
     * 移除Bitmap内存缓存
     *
     * @param filePath file path
     */
    private void removeBitmapFromMemoryCache(String filePath) {
        mMemoryCache.remove(filePath);
    }

    /**
     * 使用图片缓存加载图片
     *
     * @param imageView ImageView
     * @param filePath  文件完整File路径
     * @param reqWidth  要求裁切的宽度
     * @param reqHeight 要求裁切的高度
     */
    public void loadImage(ImageView imageView, String filePath, int reqWidth, int reqHeight) {
        LogUtil.i(TAG, "loadImage, filePath = " + filePath + ", minWidth = " + reqWidth + ", minHeight = " + reqHeight);
        mViewPaths.put(imageView, filePath);
        if (TextUtils.isEmpty(filePath)) {
            imageView.setImageBitmap(null);
            LogUtil.e(TAG, "loadImage, filePath invalid");
            return;
        }

        final Bitmap cachedBitmap = getBitmapFromMemCache(filePath);
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        } else {
            // The view is cleared first so an earlier image does not stay visible while decoding.
            imageView.setImageBitmap(null);
            // AsyncTask params are typed String, so the sizes travel as text and are parsed back
            // in doInBackground.
            new BitmapWorkerTask(imageView, filePath).execute(filePath, String.valueOf(reqWidth), String.valueOf(reqHeight));
        }
    }

    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The weak reference lets the view be collected while decoding. If it is gone, the result
         * is still cached but not shown.
         */
        private WeakReference<ImageView> imageView;
        private String filePath;

        public BitmapWorkerTask(ImageView imageView, String filePath) {
            this.imageView = new WeakReference<>(imageView);
            this.filePath = filePath;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            final String filePath = params[0];
            final int minWidth = Integer.parseInt(params[1]);
            final int minHeight = Integer.parseInt(params[2]);

            // 裁切图片
            Bitmap bitmap = BitmapUtil.decodeBitmapFromFile(filePath, minWidth, minHeight);

            // 添加内存缓存
            if (bitmap != null) {
                // This runs on the background thread. android.util.LruCache synchronises its own
                // methods.
                addBitmapToMemoryCache(filePath, bitmap);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            final ImageView imageView = this.imageView.get();

            // A view asked since for another path keeps that path's image.
            if (imageView != null && filePath.equals(mViewPaths.get(imageView))) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
