/*
 * Runnable that rotates one frame region with one of three MatrixTransformUtil transforms, chosen
 * by its type, and hands the result to a Listener. Call setData before each run. It marks the task
 * running. run clears the flag only after the listener has been called, which happens even when
 * invalid input leaves the result null.
 */
package com.alipay.mobile.bqcscanservice.impl;

import android.graphics.Rect;
import android.support.annotation.IntDef;

import com.alipay.camera.util.MatrixTransformUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BQCDataMatrixTransformTask implements Runnable {

    private static final int sleepTime = 400;

    private int mType;

    private volatile boolean isRunning = false;

    private byte[] mData;
    private int width, height;
    private Rect rect;

    private Listener mListener;

    public BQCDataMatrixTransformTask(@Type int type) {
        mType = type;
    }

    public void setData(byte[] data, int w, int h, Rect r) {
        // Set before the fields, so the task reads as busy from the moment it is loaded.
        isRunning = true;
        mData = data;
        width = w;
        height = h;
        rect = r;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        byte[] result = null;
        if (width > 0 && height > 0 && rect != null && mData != null && mData.length > 0)
        {
            // Clamps in place, changing the caller's Rect object.
            preProcess(width, height);
            if (mType == Type.type_0) {
                // A 640x480 frame of 460800 bytes gives lengthByte 307200, which is 640*480.
                result = MatrixTransformUtil.transformer315(mData, width, height, mData.length * 2 / 3, rect);
            } else if (mType == Type.type_1) {
                result = MatrixTransformUtil.transformer20(mData, width, height, mData.length * 2 / 3, rect);
            } else if (mType == Type.type_2) {
                result = MatrixTransformUtil.transformer340(mData, width, height, mData.length * 2 / 3, rect);
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mListener != null) {
            mListener.onResult(result);
        }

        // Cleared last, so a caller that sees the task idle already has its result delivered.
        isRunning = false;
    }

    private void preProcess(int w, int h)
    {
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }
        if (rect.right > w) {
            rect.right = w;
        }
        if (rect.bottom > h) {
            rect.bottom = h;
        }
    }

    /**
     * The values also index DataMatrixTransformTaskPool's task array.
     */
    @IntDef({Type.type_0, Type.type_1, Type.type_2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int type_0 = 0;
        int type_1 = 1;
        int type_2 = 2;
    }

    public interface Listener {
        void onResult(byte[] data);
    }
}
