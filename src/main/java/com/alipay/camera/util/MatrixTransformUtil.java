/*
 * Rotates a rectangular region of the first picSize bytes of a row-major frame about the region's
 * center by a fixed angle, leaving the rest of that plane as it was. Each public method puts every
 * rect pixel into a space where x is the column and y is minus the row, rotates it about the
 * rect's top-left corner, then shifts it by an offset chosen so the rect's center pixel maps onto
 * itself. The mapped point names the source pixel to copy into that destination. Destinations
 * whose source falls outside the frame keep their old value.
 */
package com.alipay.camera.util;

import android.graphics.Rect;
import android.util.Log;
import android.util.Pair;

/**
 * Holds only static helpers and a log tag, with no per-call state shared between methods.
 */
public class MatrixTransformUtil {

    private static String TAG = "MatrixTransformUtil";

    /**
     * Uses 0.707 for both the cosine and sine terms, so each rect pixel takes its value from the
     * pixel found by rotating its position about the rect center.
     */
    public static byte[] transformer315(byte[] yuv, int w, int h,int picSize, Rect rect) {

        int[] srcPosArray = new int[picSize];
        int[] dstPosArray = new int[picSize];

        // Pixel count of the rect, e.g. 4 wide by 3 high gives 12; the loops below walk exactly
        // this many rect-local indices.
        int rectSize = (rect.right - rect.left) * (rect.bottom - rect.top);


        Pair<Integer, Integer> rectStart = getRectStartXY(w, h, rect);
        int centerPosRect;
        // Picks the center pixel as a rect-local index: 4x3 gives 12/2 = 6 (row 1, col 2), and 4x4
        // gives 16/2 + 2 = 10 (row 2, col 2).
        if ((rect.bottom - rect.top) % 2 != 0) {
            centerPosRect = rectSize / 2;
        } else {
            centerPosRect = rectSize / 2 + (rect.right - rect.left) / 2;
        }
        int centerPosPic = getRectIndexInPic(centerPosRect, w, h, rect);
        Pair<Integer, Integer> centerOfRectInTransformer = index2xy(centerPosPic, w, h);

        double cos45 = 0.707;

        // Same formula as the per-pixel loop below, applied to the center so its drift from the
        // corner-based rotation is known.
        double centerOfRectInTransformerNewX = rectStart.first + (centerOfRectInTransformer.first - rectStart.first+centerOfRectInTransformer.second -rectStart.second) * cos45  ;
        double centerOfRectInTransformerNewY = -(centerOfRectInTransformer.first - rectStart.first - centerOfRectInTransformer.second + rectStart.second) * cos45 + rectStart.second;

        // Adding this shift to every mapped point makes the center map to itself, turning a
        // rotation about the top-left corner into one about the center.
        double offsetX = centerOfRectInTransformer.first - centerOfRectInTransformerNewX;
        double offsetY = centerOfRectInTransformer.second - centerOfRectInTransformerNewY;

        Log.d(TAG,"transformer315 1");
        for(int i = 0; i < rectSize; i ++) {
            int index = getRectIndexInPic(i, w, h, rect);
            Pair<Integer,Integer> xy = index2xy(index, w, h);
            // With the corner at (0, 0), a pixel at (10, 0) maps to about (7.07, -7.07) before the
            // offset is added.
            double newX = rectStart.first +  (xy.first - rectStart.first+xy.second -rectStart.second) * cos45 ;
            double newY = -(xy.first - rectStart.first - xy.second + rectStart.second) * cos45 + rectStart.second  ;

            double newXWithOffset = newX + offsetX;
            double newYWithOffset = newY + offsetY;

            int srcPos = -1;
            // Accepts x in [0, w] and y in [-h, 0]; the int casts truncate toward zero. A source
            // that fails this check is stored as -1 and skipped later.
            if(newXWithOffset >= 0 && newYWithOffset <= 0 && newXWithOffset<= w && newYWithOffset >= -h){
                srcPos = xy2index((int)newXWithOffset, (int)newYWithOffset, w);
            }
            srcPosArray[i] = srcPos;
            dstPosArray[i] = index;

        }

        Log.d(TAG,"transformer315 5");
        // Holds only the first picSize bytes of yuv, so bytes past picSize are not in the result;
        // pixels not overwritten keep their original value.
        byte[] yuvCopy = new byte[picSize];
        System.arraycopy(yuv, 0, yuvCopy, 0, picSize);

        for(int i=0;i<rectSize;i++){
            if(srcPosArray[i]>=0){
                // Reads from the unchanged input rather than yuvCopy, so earlier writes in this
                // loop never feed later reads.
                yuvCopy[dstPosArray[i]] = yuv[srcPosArray[i]];
            }
        }
        return yuvCopy;
    }

    /**
     * Same steps as transformer315, but the matrix uses 0.94 and 0.342, roughly the cosine and
     * sine of 20 degrees, with the sine term negative in the y row.
     */
    public static byte[] transformer340(byte[] yuv, int w, int h,int picSize, Rect rect) {

        int[] srcPosArray = new int[picSize];
        int[] dstPosArray = new int[picSize];

        int rectSize = (rect.right - rect.left) * (rect.bottom - rect.top);


        Pair<Integer, Integer> rectStart = getRectStartXY(w, h, rect);
        int centerPosRect;
        if ((rect.bottom - rect.top) % 2 != 0) {
            centerPosRect = rectSize / 2;
        } else {
            centerPosRect = rectSize / 2 + (rect.right - rect.left) / 2;
        }
        int centerPosPic = getRectIndexInPic(centerPosRect, w, h, rect);
        Pair<Integer, Integer> centerOfRectInTransformer = index2xy(centerPosPic, w, h);

        double centerOfRectInTransformerNewX = rectStart.first + ((centerOfRectInTransformer.first - rectStart.first) * 0.94 + (centerOfRectInTransformer.second - rectStart.second) * 0.342);
        double centerOfRectInTransformerNewY = rectStart.second + ((centerOfRectInTransformer.first - rectStart.first)*(-0.342) + (centerOfRectInTransformer.second - rectStart.second)*0.94 );

        double offsetX = centerOfRectInTransformer.first - centerOfRectInTransformerNewX;
        double offsetY = centerOfRectInTransformer.second - centerOfRectInTransformerNewY;

        for(int i = 0; i < rectSize; i ++) {
            int index = getRectIndexInPic(i, w,h, rect);
            Pair<Integer,Integer> xy = index2xy(index,w,h);
            double newX = rectStart.first + ((xy.first - rectStart.first) * 0.94 + (xy.second - rectStart.second) * 0.342);
            double newY = rectStart.second + ((xy.first - rectStart.first)*(-0.342) + (xy.second - rectStart.second)*0.94 );
            double newXWithOffset = newX + offsetX;
            double newYWithOffset = newY + offsetY;

            int srcPos = -1;
            if(newXWithOffset >= 0 && newYWithOffset <= 0 && newXWithOffset<= w && newYWithOffset >= -h){
                srcPos = xy2index((int)newXWithOffset, (int)newYWithOffset, w);
            }
            srcPosArray[i] = srcPos;
            dstPosArray[i] = index;
        }

        byte[] yuvCopy = new byte[picSize];
        System.arraycopy(yuv, 0, yuvCopy, 0, picSize);

        for(int i=0;i<rectSize;i++){
            if(srcPosArray[i]>=0){
                yuvCopy[dstPosArray[i]] = yuv[srcPosArray[i]];
            }
        }
        return yuvCopy;
    }


    /**
     * Same steps as transformer340 with the signs of the 0.342 terms swapped, so it rotates by the
     * same angle in the opposite direction.
     */
    public static byte[] transformer20(byte[] yuv, int w, int h,int picSize, Rect rect) {

        int[] srcPosArray = new int[picSize];
        int[] dstPosArray = new int[picSize];

        int rectSize = (rect.right - rect.left) * (rect.bottom - rect.top);


        Pair<Integer, Integer> rectStart = getRectStartXY(w, h, rect);
        int centerPosRect;
        if ((rect.bottom - rect.top) % 2 != 0) {
            centerPosRect = rectSize / 2;
        } else {
            centerPosRect = rectSize / 2 + (rect.right - rect.left) / 2;
        }
        int centerPosPic = getRectIndexInPic(centerPosRect, w, h, rect);
        Pair<Integer, Integer> centerOfRectInTransformer = index2xy(centerPosPic, w, h);

        double centerOfRectInTransformerNewX = rectStart.first + ((centerOfRectInTransformer.first - rectStart.first) * 0.94 - (centerOfRectInTransformer.second - rectStart.second) * 0.342);
        double centerOfRectInTransformerNewY = rectStart.second + ((centerOfRectInTransformer.first - rectStart.first)*(0.342) + (centerOfRectInTransformer.second - rectStart.second)*0.94 );

        double offsetX = centerOfRectInTransformer.first - centerOfRectInTransformerNewX;
        double offsetY = centerOfRectInTransformer.second - centerOfRectInTransformerNewY;

        for(int i = 0; i < rectSize; i ++) {
            int index = getRectIndexInPic(i, w,h, rect);
            Pair<Integer,Integer> xy = index2xy(index,w,h);
            double newX = rectStart.first + ((xy.first - rectStart.first) * 0.94 - (xy.second - rectStart.second) * 0.342);
            double newY = rectStart.second + ((xy.first - rectStart.first)*(0.342) + (xy.second - rectStart.second)*0.94 );
            double newXWithOffset = newX + offsetX;
            double newYWithOffset = newY + offsetY;

            int srcPos = -1;
            if(newXWithOffset >= 0 && newYWithOffset <= 0 && newXWithOffset<= w && newYWithOffset >= -h){
                srcPos = xy2index((int)newXWithOffset, (int)newYWithOffset, w);
            }
            srcPosArray[i] = srcPos;
            dstPosArray[i] = index;
        }

        byte[] yuvCopy = new byte[picSize];
        System.arraycopy(yuv, 0, yuvCopy, 0, picSize);

        for(int i=0;i<rectSize;i++){
            if(srcPosArray[i]>=0){
                yuvCopy[dstPosArray[i]] = yuv[srcPosArray[i]];
            }
        }
        return yuvCopy;
    }

    private static int getRectIndexInPic(int index, int w, int h, Rect rect) {
        int rectWidth = rect.right - rect.left;
        // Turns a rect-local row-major index into a frame index: with left 10, top 5, rect width 4
        // and w 640, index 6 is col 2, row 1, giving 12 + 6 * 640 = 3852.
        return rect.left + index % rectWidth + (rect.top + index / rectWidth) * w;
    }

    /**
     * Returns the rect's top-left corner as (column, row); w and h do not affect the result.
     */
    private static Pair<Integer, Integer> getRectStartXY(int w, int h, Rect rect) {
        int left = rect.left;
        int top = rect.top;
        return new Pair<>(left, top);
    }

    // Rows map to non-positive y values: row n becomes y = -n.
    private static Pair<Integer, Integer> index2xy(int index, int w, int h) {
        // For w 640, index 1283 gives x 3 and y -2.
        int x = index % w;
        int y = -(index / w);
        return new Pair<>(x, y);
    }

    /**
     * Inverse of index2xy, since y is minus the row: x 3, y -2, w 640 gives 3 + 1280 = 1283.
     */
    private static int xy2index(int x, int y, int w) {
        return x - y * w;
    }
}
