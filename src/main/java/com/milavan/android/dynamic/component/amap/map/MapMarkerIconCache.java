/*
 * Builds and keeps numbered marker bitmaps in two growing lists: site icons that paint a number on
 * a marker image, and sequence icons with two-digit labels built by BitmapUtil. Index i of either
 * list holds the icon labelled i+1. Callers must call the create methods with the needed count
 * before using the getters, which return null past the end. destroy recycles every bitmap and
 * empties both lists, so later create calls rebuild from index 0 while the instance stays.
 */
package com.milavan.android.dynamic.component.amap.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.utils.BitmapUtil;
import com.milavan.android.dynamic.utils.DisplayUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MapMarkerIconCache {

    private static final String TAG = "MapMarkerIconCache";

    private List<Bitmap> mSiteIconList;

    private List<Bitmap> mSequenceIconList;

    private static MapMarkerIconCache mInstance;

    /**
     * Created on the first call; destroy clears the contents but keeps this instance.
     */
    public static MapMarkerIconCache getInstance() {
        if (mInstance == null) {
            mInstance = new MapMarkerIconCache();
        }
        return mInstance;
    }

    private MapMarkerIconCache() {
        mSiteIconList = new ArrayList<>();
        mSequenceIconList = new ArrayList<>();
    }

    public void createSiteIcons(int count) {
        LogUtil.d(TAG, "createSiteIcons count:" + count);
        // The list only grows: a count at or below the current size does nothing, so asking for 3
        // after 5 keeps all five icons.
        if (mSiteIconList.size() >= count) {
            return;
        }
        Bitmap fromBitmap = BitmapFactory.decodeResource(GlobalHolder.getApplication().getResources(), R.drawable.map_marker_point_blue);
        final int width = fromBitmap.getWidth();
        final int height = fromBitmap.getHeight();
        LogUtil.d(TAG, "createSiteIcons bgWidth:" + width + " bgHeight:" + height);
        // i is advanced inside String.valueOf(++i), so each pass labels the icon i and appends it
        // at i-1, the current size; with 3 cached and count 5 the loop makes "4" and "5" at
        // indices 3 and 4.
        for (int i = mSiteIconList.size(); i < count; ) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(fromBitmap, 0, 0, paint);
            String text = String.valueOf(++i);
            paint.setColor(GlobalHolder.getApplication().getResources().getColor(R.color.text_color_white));
            float tempFontSize = getFontSize(width, text, paint);
            LogUtil.d(TAG, "createSiteIcons fontSize: " + tempFontSize);
            paint.setTextSize(tempFontSize);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float baseLineDis = fontMetrics.bottom - fontMetrics.top;
            float x = (width - paint.measureText(text)) / 2;
            // The text box is centred in a width-by-width square at the top of the bitmap: with
            // width 60, box height 40 and bottom 8, the baseline is 60-10-8 = 42, so the box spans
            // 10 to 50.
            float y = width - (width - baseLineDis) / 2 - fontMetrics.bottom;
            canvas.drawText(text, x, y, paint);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            mSiteIconList.add(i - 1, bitmap);
        }
    }

    public void createSequenceIcons(int count) {
        LogUtil.d(TAG, "createSequenceIcons count:" + count);
        if (mSequenceIconList.size() >= count) {
            return;
        }
        Context context = GlobalHolder.getApplication().getApplicationContext();
        int bgColor = GlobalHolder.getApplication().getResources().getColor(R.color.bg_color_blue_light);
        int width = DisplayUtil.dip2px(context, 10);
        int fontColor = GlobalHolder.getApplication().getResources().getColor(R.color.text_color_white);
        for (int i = mSequenceIconList.size(); i < count; ) {
            // %02d pads to two digits, so index 0 reads 01 and index 9 reads 10; labels above 99
            // get three digits.
            Bitmap bitmap = BitmapUtil.createBitmap(context, bgColor, width, String.format("%02d", ++i), fontColor);
            mSequenceIconList.add(i - 1, bitmap);
        }
    }

    /**
     * Returns null for an index not yet created; bitmaps returned here are recycled by destroy and
     * must not be drawn afterwards.
     */
    public Bitmap getSiteIcon(int index) {
        if (index >= mSiteIconList.size()) {
            return null;
        }
        return mSiteIconList.get(index);
    }

    public Bitmap getSequenceIcon(int index) {
        if (index >= mSequenceIconList.size()) {
            return null;
        }
        return mSequenceIconList.get(index);
    }

    public void destroy() {
        LogUtil.d(TAG, "destroy");
        for (Bitmap bitmap : mSiteIconList) {
            bitmap.recycle();
        }
        for (Bitmap bitmap : mSequenceIconList) {
            bitmap.recycle();
        }
        mSiteIconList.clear();
        mSequenceIconList.clear();
    }

    /**
     * Searches in steps of 0.1 from size 30. If the text fits at 30, it grows until the text width
     * or line height reaches width, then returns the last fitting size; otherwise it shrinks until
     * both fall below width. For width 60 and a short label, sizes climb from 30.1 until one no
     * longer fits, then step back once.
     */
    private float getFontSize(int width, String text, Paint paint) {
        float tempFontSize = 30;
        paint.setTextSize(tempFontSize);
        float itemWidth = width;
        float defaultWidth = paint.measureText(text);

        float step = 0.1f;
        if (defaultWidth > itemWidth) {
            step = -step;
        }
        tempFontSize += step;
        if (step > 0) {
            do {
                paint.setTextSize(tempFontSize);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float baseLineDis = fontMetrics.bottom - fontMetrics.top;
                if (paint.measureText(text) < itemWidth && baseLineDis < width) {
                    tempFontSize += step;
                } else {
                    break;
                }
            } while (true);
            tempFontSize -= step;
        } else {
            do {
                paint.setTextSize(tempFontSize);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float baseLineDis = fontMetrics.bottom - fontMetrics.top;
                if (paint.measureText(text) < itemWidth && baseLineDis < width) {
                    break;
                } else {
                    tempFontSize += step;
                }
            } while (true);
        }
        return tempFontSize;
    }
}
