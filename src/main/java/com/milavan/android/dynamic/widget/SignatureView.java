/*
 * Collects finger strokes as smoothed paths drawn into an off-screen white bitmap the size of the
 * view, which onDraw copies to the screen. onSizeChanged creates that bitmap and drops any earlier
 * one through release. Touch events feed touchDown, touchMove and touchUp, which build and draw
 * one path per stroke. save compresses the bitmap to a JPEG file, optionally cropping it first
 * with clearBlank to the non-white pixels plus a margin. After release nothing is drawn until the
 * size changes again.
 */
package com.milavan.android.dynamic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.milavan.tmsx.middleware.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 自定义的画板View，支持画出签名并保存成图片
 */
public class SignatureView extends View {

    private final String TAG = "SignatureView";

    /**
     * Fill for a new bitmap; it equals the Color.WHITE that clear uses and that clearBlank treats
     * as blank.
     */
    private final int mBackgroundColor = Color.WHITE;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint;

    /**
     * Last accepted touch point; it becomes the control point of the next curve segment.
     */
    private float mX, mY;
    /**
     * Minimum movement in pixels on either axis before a new segment is added.
     */
    private static final float TOUCH_TOLERANCE = 3;

    public SignatureView(Context context) {
        super(context);
        initView();
    }

    public SignatureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SignatureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SignatureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        // Width 10 with round joins and caps; the STROKE style draws the path as a line instead of
        // filling it.
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old bitmap is recycled first, so a size change drops the current signature, and a
        // zero width or height leaves no bitmap.
        release();
        if (w > 0 && h > 0) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBitmap.eraseColor(Color.WHITE);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(mBackgroundColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // The bitmap already holds every stroke, so the view canvas needs only this one copy.
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Returning true keeps MOVE and UP events coming after DOWN, and each event invalidates so
        // new ink appears.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
        }
        invalidate();
        return true;
    }

    private void touchDown(float x, float y) {
        mX = x;
        mY = y;
        // Each stroke starts a fresh path at the touch point.
        mPath.reset();
        mPath.moveTo(mX, mY);
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Smaller moves are skipped without updating mX and mY, so they add up until one axis
        // reaches 3 px. From (10,10) to (20,14), the segment uses (10,10) as control and ends at
        // the midpoint (15,12), which gives a smooth curve through the sampled points.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            float cx = (mX + x) / 2;
            float cy = (mY + y) / 2;
            mPath.quadTo(mX, mY, cx, cy);
            // Strokes are drawn into the bitmap, not onto the view canvas. The whole path since
            // touch down is drawn again on every move; after release() there is no bitmap to draw.
            if (mBitmap != null) {
                mCanvas.drawPath(mPath, mPaint);
            }

            mX = x;
            mY = y;
        }
    }

    private void touchUp() {
        // Only the path is reset; the finished stroke stays in the bitmap.
        mPath.reset();
    }

    /**
     * 清除画板
     */
    public void clear() {
        LogUtil.i(TAG, "clear   <---");
        // Clearing fills the existing bitmap with white instead of creating a new one, so its size
        // is kept.
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.WHITE);
        }
        if (mPath != null) {
            mPath.reset();
        }
        invalidate();
        LogUtil.i(TAG, "clear   --->");
    }

    /**
     * 保存画布为JPEG文件
     *
     * @param filePath 文件路径
     */
    public void save(String filePath) throws IOException {
        save(filePath, false, 0);
    }

    /**
     * 保存画布为JPEG文件
     *
     * @param filePath   文件路径
     * @param clearBlank 是否清除签名周围的空白部分
     * @param blank      如果清除空白，签名周围保留的空白大小，负数按0处理
     */
    public void save(String filePath, boolean clearBlank, int blank) throws IOException {
        Bitmap bitmap = mBitmap;
        // When cropping, bitmap becomes the new cropped image; otherwise it is mBitmap itself.
        if (clearBlank) {
            bitmap = clearBlank(bitmap, blank);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The image is encoded as quality 100 JPEG into memory first. Then any existing file is
        // deleted and parent directories are made before writing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        final byte[] buffer = output.toByteArray();

        if (buffer != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            OutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(buffer);
            fileOutputStream.close();
        }
        // Only the cropped copy is recycled, so mBitmap stays usable for drawing.
        if (clearBlank) {
            bitmap.recycle();
        }
    }

    // 裁掉四周的空白
    private Bitmap clearBlank(Bitmap bitmap, int blank) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int top = 0, left = 0, right = 0, bottom = 0;

        // Rows are read one at a time into a buffer of width pixels; top is the first row with any
        // non-white pixel and bottom is the last.
        int[] hPixels = new int[width];
        boolean isStop;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(hPixels, 0, width, 0, y, width, 1);
            isStop = false;
            for (int pixel : hPixels) {
                if (pixel != Color.WHITE) {
                    top = y;
                    isStop = true;
                    break;
                }
            }
            if (isStop) {
                break;
            }
        }
        for (int y = height - 1; y >= 0; y--) {
            bitmap.getPixels(hPixels, 0, width, 0, y, width, 1);
            isStop = false;
            for (int pixel : hPixels) {
                if (pixel != Color.WHITE) {
                    bottom = y;
                    isStop = true;
                    break;
                }
            }
            if (isStop) {
                break;
            }
        }

        // Columns are read with stride 1, so the height pixels of one column land next to each
        // other in vPixels; left and right are the first and last columns with ink.
        int[] vPixels = new int[height];
        for (int x = 0; x < width; x++) {
            bitmap.getPixels(vPixels, 0, 1, x, 0, 1, height);
            isStop = false;
            for (int pixel : vPixels) {
                if (pixel != Color.WHITE) {
                    left = x;
                    isStop = true;
                    break;
                }
            }
            if (isStop) {
                break;
            }
        }
        for (int x = width - 1; x > 0; x--) {
            bitmap.getPixels(vPixels, 0, 1, x, 0, 1, height);
            isStop = false;
            for (int pixel : vPixels) {
                if (pixel != Color.WHITE) {
                    right = x;
                    isStop = true;
                    break;
                }
            }
            if (isStop) {
                break;
            }
        }

        if (blank < 0) {
            blank = 0;
        }
        // Ink in columns 100 to 300 with blank 20 and width 500 gives left 80 and right 320, so
        // the crop is 241 wide.
        left -= blank;
        if (left <= 0) {
            left = 0;
        }
        // Top and bottom follow the same rule: ink in rows 50 to 90 with blank 20 and height 100
        // gives top 30 and bottom 110, clamped to 99, so the crop is 70 high.
        top -= blank;
        if (top <= 0) {
            top = 0;
        }
        right += blank;
        bottom += blank;
        if (right > width - 1) {
            right = width - 1;
        }
        if (bottom > height - 1) {
            bottom = height - 1;
        }

        // The bounds are inclusive. On an all-white bitmap every bound stays 0, so the crop is the
        // top-left pixel and the margin.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * 释放资源
     */
    public void release() {
        LogUtil.i(TAG, "release   <---");
        // onDraw checks for a null or recycled bitmap and touchMove for null, so nothing is drawn
        // until onSizeChanged makes a new bitmap.
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
        invalidate();
        LogUtil.i(TAG, "release   --->");
    }
}
