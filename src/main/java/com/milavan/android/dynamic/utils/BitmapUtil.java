package com.milavan.android.dynamic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap工具类
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * Decodes the file scaled down by a power of two while both sides stay at least the
     * requested size; null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Writes the bitmap to the file, creating its folder; false when there is no bitmap or the
     * write fails.
     */
    public static boolean saveBitmap2File(String filePath, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "saveBitmap2File fail", e);
            return false;
        }
    }

    public static Bitmap decodeBitmap(int resId) {
        return BitmapFactory.decodeResource(GlobalHolder.getApplication().getResources(), resId);
    }

    /**
     * A round icon of the given width in the background colour with the text centred on it.
     */
    public static Bitmap createBitmap(Context context, int bgColor, int width, String text, int fontColor) {
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColor);
        canvas.drawCircle(width / 2f, width / 2f, width / 2f, paint);
        paint.setColor(fontColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(width / 2f);
        canvas.drawText(text, width / 2f, DisplayUtil.getCenterVerticalBaselineY(width, text, paint), paint);
        return bitmap;
    }
}
