package com.milavan.android.dynamic.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类
 */
public class DisplayUtil {

    /**
     * Weex lays pages out on a screen 750 units wide.
     */
    private static final float WEEX_VIEWPORT_WIDTH = 750f;

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Screen width (x) and height (y) in pixels.
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Converts a Weex length to pixels of this screen's width.
     */
    public static int weexHeightToNativeHeight(Context context, int weexHeight) {
        return Math.round(weexHeight * getScreenMetrics(context).x / WEEX_VIEWPORT_WIDTH);
    }

    /**
     * The baseline that centres the text's bounds vertically in a box of the given height.
     */
    public static int getCenterVerticalBaselineY(int height, String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return (height - bounds.height()) / 2 - bounds.top;
    }
}
