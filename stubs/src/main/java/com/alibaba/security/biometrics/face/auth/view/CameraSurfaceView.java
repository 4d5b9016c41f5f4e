/*
 * Stand-in for the face-liveness SDK's camera preview view: a SurfaceView that starts and stops
 * CameraMgr's preview, scales itself, and passes surface events and preview frames to its
 * listener.
 */
package com.alibaba.security.biometrics.face.auth.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.security.biometrics.face.auth.camera.CameraMgr;
import com.alibaba.security.biometrics.util.LogUtil;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    /** The camera could not be opened. */
    public static final int ERROR_CAMERA_OPEN = 1014;
    /** A preview frame came without data. */
    public static final int ERROR_PREVIEW_FRAME = 1073;

    public interface SurfaceViewListener {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroyed();

        void onStartPreviewed();

        void onPreviewFrame(byte[] data, Camera camera);

        void onPreviewFrameError(int errorCode);
    }

    private SurfaceViewListener listener;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setSurfaceViewListener(SurfaceViewListener listener) {
        this.listener = listener;
    }

    public void startPreview(boolean isStart) {
        if (!isStart) {
            CameraMgr.getInstance().stopPreview();
            return;
        }
        try {
            CameraMgr.getInstance().startPreview(getHolder(), this);
        } catch (Exception e) {
            LogUtil.error("CameraSurfaceView", e);
            if (listener != null) {
                listener.onPreviewFrameError(ERROR_CAMERA_OPEN);
            }
            return;
        }
        if (listener != null) {
            listener.onStartPreviewed();
        }
    }

    public void setPreviewScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (listener != null) {
            listener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraMgr.getInstance().stopPreview();
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener == null) {
            return;
        }
        if (data == null || data.length == 0) {
            listener.onPreviewFrameError(ERROR_PREVIEW_FRAME);
        } else {
            listener.onPreviewFrame(data, camera);
        }
    }
}
