/*
 * Stand-in for the Alipay MA picture engine: reads a code of any format from a whole picture
 * with ZXing (see MaScanEngineImpl).
 */
package com.alipay.mobile.mascanengine.impl;

import android.graphics.Bitmap;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.google.zxing.RGBLuminanceSource;

public class MaPictureEngineServiceImpl {

    /** The code in the picture, or null when the picture is missing or holds none. */
    public MaScanResult process(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return MaScanEngineImpl.decode(new RGBLuminanceSource(width, height, pixels), MaScanEngineImpl.ALL_HINTS);
    }
}
