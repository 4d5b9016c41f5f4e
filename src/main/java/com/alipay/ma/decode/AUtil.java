/*
 * Rotates the pixels of a rectangular region of a row-major byte image about the region's center
 * pixel, and returns a copy of the image with that region replaced. Each transformer finds the
 * center and builds a rotation-plus-offset mapping that keeps the center fixed. It then records
 * which source pixel feeds each region pixel and copies those bytes into a fresh buffer. The
 * helpers convert between region-local indexes, image indexes and x/y pairs where x is the column
 * and y is the negated row.
 */
package com.alipay.ma.decode;

import android.graphics.Rect;
import android.util.Log;
import android.util.Pair;

public class AUtil {

    private static String TAG = "AUtil";

    /**
     * The first lengthByte bytes of pix are treated as a w-wide image. The region must lie inside
     * it, and its area must not exceed lengthByte, since from and to have lengthByte slots and
     * only the first width*height are filled.
     */
    public static byte[] transformer315(byte[] pix, int w, int h, int lengthByte, Rect region) {

        int[] from = new int[lengthByte];
        int[] to = new int[lengthByte];

        int length = (region.right - region.left) * (region.bottom - region.top);

        Pair<Integer, Integer> st = getRectStartXY(w, h, region);

        int index;
        // Picks the center's region-local index: a 4x4 region (even height) gives 16/2 + 4/2 = 10,
        // local (2, 2); a 4x3 region (odd height) gives 12/2 = 6, local (2, 1).
        if ((region.bottom - region.top) % 2 == 0) {
            index = length / 2 + (region.right - region.left) / 2;
        } else {
            index = length / 2;
        }
        int centerPicIndex = getRectIndexInPic(index, w, h, region);
        Pair<Integer, Integer> center = index2xy(centerPicIndex, w, h);

        // 旋转矩阵+平移矩阵
        // 先旋转，再平移

        double cx = center.first - st.first;
        double cy = center.second - st.second;

        // Rotates the center about st with a fixed rotation matrix; st pairs region.top with y
        // values that are negated rows, and the offset below cancels st either way.
        double rotCx = cx * 0.707 + cy * 0.707 + st.first;
        double rotCy = cx * -0.707 + cy * 0.707 + st.second;

        // This offset sends the rotated center back onto itself, so adding it to every rotated
        // point makes the whole mapping a rotation about the center pixel, whatever st holds.
        double xOffset = center.first - rotCx;
        double yOffset = center.second - rotCy;

        Log.d(TAG, "transformer315 1");
        for (int i = 0; i < length; i++) {

            int picRegionI = getRectIndexInPic(i, w, h, region);

            Pair<Integer, Integer> xy = index2xy(picRegionI, w, h);

            cx = xy.first - st.first;
            cy = xy.second - st.second;

            rotCx = cx * 0.707 + cy * 0.707 + st.first;
            rotCy = cx * -0.707 + cy * 0.707 + st.second;

            // -1 marks a pixel with no source, so the copy pass keeps its original byte.
            int srcIndex = -1;
            double resX = xOffset + rotCx;
            double resY = yOffset + rotCy;
            // 越界情况
            if (resX >= 0 && resY <= 0 && resX <= w && resY >= -h) {
                // Since y is the negated row, valid y runs from 0 down to -h; the casts truncate
                // toward zero, so resX 12.8 gives column 12 and resY -5.6 gives row 5.
                srcIndex = xy2index((int) resX, (int) resY, w);
            }
            from[i] = srcIndex;
            to[i] = picRegionI;
        }
        Log.d(TAG, "transformer315 5");

        byte[] dst = new byte[lengthByte];

        // Bytes outside the region stay as copied. Reads come only from pix, so a pixel written
        // earlier never feeds a later one. Bytes of pix past lengthByte are not carried over.
        System.arraycopy(pix, 0, dst, 0, lengthByte);
        for (int i = 0; i < length; i++) {
            if (from[i] >= 0) {
                dst[to[i]] = pix[from[i]];
            }
        }
        return dst;
    }

    /**
     * Same steps as transformer315, with a different coefficient pair in the matrix.
     */
    private byte[] transformer340(byte[] pix, int w, int h, int lengthByte, Rect region) {

        int[] from = new int[lengthByte];
        int[] to = new int[lengthByte];

        int length = (region.right - region.left) * (region.bottom - region.top);

        Pair<Integer, Integer> st = getRectStartXY(w, h, region);

        int index;
        if ((region.bottom - region.top) % 2 == 0) {
            index = length / 2 + (region.right - region.left) / 2;
        } else {
            index = length / 2;
        }
        int centerPicIndex = getRectIndexInPic(index, w, h, region);
        Pair<Integer, Integer> center = index2xy(centerPicIndex, w, h);

        // 旋转矩阵+平移矩阵
        // 先旋转，再平移

        double cx = center.first - st.first;
        double cy = center.second - st.second;

        double rotCx = cx * 0.94 + cy * 0.342 + st.first;
        double rotCy = cx * -0.342 + cy * 0.94 + st.second;

        double xOffset = center.first - rotCx;
        double yOffset = center.second - rotCy;

        for (int i = 0; i < length; i++) {

            int picRegionI = getRectIndexInPic(i, w, h, region);

            Pair<Integer, Integer> xy = index2xy(picRegionI, w, h);

            cx = xy.first - st.first;
            cy = xy.second - st.second;

            rotCx = cx * 0.94 + cy * 0.342 + st.first;
            rotCy = cx * -0.342 + cy * 0.94 + st.second;

            int srcIndex = -1;
            double resX = xOffset + rotCx;
            double resY = yOffset + rotCy;
            // 越界情况
            if (resX >= 0 && resY <= 0 && resX <= w && resY >= -h) {
                srcIndex = xy2index((int) resX, (int) resY, w);
            }
            from[i] = srcIndex;
            to[i] = picRegionI;
        }

        byte[] dst = new byte[lengthByte];

        System.arraycopy(pix, 0, dst, 0, lengthByte);
        for (int i = 0; i < length; i++) {
            if (from[i] >= 0) {
                dst[to[i]] = pix[from[i]];
            }
        }
        return dst;
    }

    /**
     * Same steps as transformer340 but with the sine terms' signs swapped, so it turns the region
     * the opposite way by the same amount.
     */
    private byte[] transformer20(byte[] pix, int w, int h, int lengthByte, Rect region) {

        int[] from = new int[lengthByte];
        int[] to = new int[lengthByte];

        int length = (region.right - region.left) * (region.bottom - region.top);

        Pair<Integer, Integer> st = getRectStartXY(w, h, region);

        int index;
        if ((region.bottom - region.top) % 2 == 0) {
            index = length / 2 + (region.right - region.left) / 2;
        } else {
            index = length / 2;
        }
        int centerPicIndex = getRectIndexInPic(index, w, h, region);
        Pair<Integer, Integer> center = index2xy(centerPicIndex, w, h);

        // 旋转矩阵+平移矩阵
        // 先旋转，再平移

        double cx = center.first - st.first;
        double cy = center.second - st.second;

        double rotCx = cx * 0.94 - cy * 0.342 + st.first;
        double rotCy = cx * 0.342 + cy * 0.94 + st.second;

        double xOffset = center.first - rotCx;
        double yOffset = center.second - rotCy;

        for (int i = 0; i < length; i++) {

            int picRegionI = getRectIndexInPic(i, w, h, region);

            Pair<Integer, Integer> xy = index2xy(picRegionI, w, h);

            cx = xy.first - st.first;
            cy = xy.second - st.second;

            rotCx = cx * 0.94 - cy * 0.342 + st.first;
            rotCy = cx * 0.342 + cy * 0.94 + st.second;

            int srcIndex = -1;
            double resX = xOffset + rotCx;
            double resY = yOffset + rotCy;
            // 越界情况
            if (resX >= 0 && resY <= 0 && resX <= w && resY >= -h) {
                srcIndex = xy2index((int) resX, (int) resY, w);
            }
            from[i] = srcIndex;
            to[i] = picRegionI;
        }

        byte[] dst = new byte[lengthByte];

        System.arraycopy(pix, 0, dst, 0, lengthByte);
        for (int i = 0; i < length; i++) {
            if (from[i] >= 0) {
                dst[to[i]] = pix[from[i]];
            }
        }
        return dst;
    }

    private static int getRectIndexInPic(int i, int totalWidth, int totalHeight, Rect region) {
        // Converts a region-local index to an image index. For example, with left 10, top 5,
        // region width 4 and image width 100, i = 6 is local (2, 1), image (12, 6), index 612.
        int rectLocalX = i % (region.right - region.left);
        int rectLocalY = i / (region.right - region.left);
        int picX = rectLocalX + region.left;
        int picY = rectLocalY + region.top;
        return picX + picY * totalWidth;
    }

    /**
     * Returns (left, top) with y not negated, unlike index2xy; both size arguments are ignored.
     */
    private static Pair<Integer, Integer> getRectStartXY(int totalWidth, int totalHeight, Rect region) {
        int picX = region.left;
        int picY = region.top;
        return new Pair<>(picX, picY);
    }

    /**
     * Index 612 with width 100 gives (12, -6).
     */
    private static Pair<Integer, Integer> index2xy(int index, int totalW, int totalH) {
        int column = index % totalW;
        int row = index / totalW;
        // 行号取负，向下的行映射为负的 y
        int x = column;
        int y = -row;
        return new Pair<>(x, y);
    }

    private static int xy2index(int x, int y, int totalW) {
        // Inverse of index2xy: (12, -6) with width 100 gives 12 + 600 = 612.
        return x - y * totalW;
    }
}
