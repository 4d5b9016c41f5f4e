/*
 * Draws barcodes and QR codes as bitmaps with ZXing. Both public methods go through encode, which
 * turns ZXing's bit matrix into black and white ARGB pixels. createBarcode can also reserve a
 * strip under the bars and write the content there in plain text.
 */
package com.milavan.android.dynamic.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.Map;

/**
 * 条形码、二维码生成工具类
 */
public class ZXingUtil {
    private static final String TAG = "ZXingUtil";

    /**
     * A CODE_128 barcode; with showContent the content is written below the bars. Null when the
     * content cannot be encoded.
     */
    public static Bitmap createBarcode(String content, int width, int height, boolean showContent) {
        // A fifth of the height is kept for the text: height 200 gives a 40-pixel strip and
        // 160-pixel bars.
        int textHeight = showContent ? height / 5 : 0;
        Bitmap bars = encode(content, BarcodeFormat.CODE_128, width, height - textHeight, null);
        // Without text, the encoded bars are returned as they are, already at the full height.
        if (bars == null || !showContent) {
            return bars;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bars, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textHeight * 0.8f);
        // The text is 80% of the strip's height and its baseline sits 20% of the strip above the
        // bottom: for height 200 that is 32-pixel text with its baseline at 192.
        canvas.drawText(content, width / 2f, height - textHeight * 0.2f, paint);
        return bitmap;
    }

    /**
     * A QR code; hints are passed to ZXing as they are (null for its defaults). Null when the
     * content cannot be encoded.
     */
    public static Bitmap createQRCode(String content, int width, int height, Map<EncodeHintType, ?> hints) {
        return encode(content, BarcodeFormat.QR_CODE, width, height, hints);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            // The matrix can differ from the requested size, so its own width and height set the
            // bitmap's size.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are stored row by row, so point (x, y) is at index y * w + x.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil.e(TAG, "encode fail", e);
            return null;
        }
    }
}
