/*
 * Stand-in for the Alipay scan service: a working replacement over android.hardware.Camera.
 * The camera is opened on the caller's thread and hands its preview frames (NV21) to the scan
 * callback. While scanning is enabled, the registered engine decodes each frame's scan region on
 * one decode thread; frames that come while it is busy are dropped. With the data-matrix
 * transform on, a frame that gives nothing is also handed to the first commit's
 * DataMatrixTransformTaskPool, which turns its region by 45, 20 and -20 degrees on
 * DataMatrixTransformExecutor; the turned planes are decoded with the next frames.
 */
package com.alipay.mobile.bqcscanservice.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.TextureView;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasLogger;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.bqcscanservice.executor.DataMatrixTransformExecutor;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MPaasScanServiceImpl implements MPaasScanService {

    private static final String TAG = "MPaasScanServiceImpl";
    private static long sLastSessionCode;

    private final CameraHandlerImpl mCameraHandler = new CameraHandlerImpl();
    private ExecutorService mDecodeExecutor;
    private volatile BQCScanEngine mEngine;
    private volatile BQCScanCallback mCallback;
    private BQCCameraParam.MaEngineType mScanType = BQCCameraParam.MaEngineType.DEFAULT;
    private volatile boolean mScanEnable;
    private volatile boolean mDecoding;
    private volatile Rect mScanRegion;
    private volatile DataMatrixTransformTaskPool mTransformPool;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private TextureView mDisplay;
    private boolean mFrameCallback;
    private boolean mPreviewing;
    private boolean mOnTexture;
    private long mSessionCode = -1L;

    @Override
    public void serviceInit(Bundle bundle) {
        mDecodeExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void serviceOut(Bundle bundle) {
        mCameraHandler.closeCamera();
        mEngine = null;
        setSupportDataMatrixTransform(false);
        if (mDecodeExecutor != null) {
            mDecodeExecutor.shutdownNow();
            mDecodeExecutor = null;
        }
    }

    @Override
    public CameraHandler getCameraHandler() {
        return mCameraHandler;
    }

    @Override
    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public void setDisplay(TextureView textureView) {
        mDisplay = textureView;
        if (!textureView.isAvailable()) {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    BQCScanCallback callback = mCallback;
                    if (callback != null) {
                        callback.onSurfaceAvaliable();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    /** One engine runs at a time; the name only shows in the log. */
    @Override
    public void regScanEngine(String name, Class<? extends BQCScanEngine> engineClass,
                              BQCScanEngine.EngineCallback callback) {
        try {
            BQCScanEngine engine = engineClass.newInstance();
            engine.setScanType(mScanType);
            engine.setResultCallback(callback);
            mEngine = engine;
            if (mCallback != null) {
                mCallback.onEngineLoadSuccess();
            }
        } catch (ReflectiveOperationException e) {
            MPaasLogger.e(TAG, "engine " + name + " not loaded: " + e);
            if (mCallback != null) {
                mCallback.onError(new BQCScanError("engine " + name + " not loaded"));
            }
        }
    }

    @Override
    public void setScanType(BQCCameraParam.MaEngineType type) {
        mScanType = type;
        BQCScanEngine engine = mEngine;
        if (engine != null) {
            engine.setScanType(type);
        }
    }

    @Override
    public void setSupportDataMatrixTransform(boolean support) {
        if (support && mTransformPool == null) {
            DataMatrixTransformExecutor.open();
            mTransformPool = new DataMatrixTransformTaskPool();
        } else if (!support && mTransformPool != null) {
            mTransformPool = null;
            DataMatrixTransformExecutor.close();
        }
    }

    @Override
    public void setScanEnable(boolean enable) {
        mScanEnable = enable;
        if (mCallback != null) {
            mCallback.onSetEnable();
        }
    }

    @Override
    public void setScanRegion(Rect region) {
        mScanRegion = region == null ? null : new Rect(region);
    }

    @Override
    public void setFocusArea(Rect rect) {
        Camera camera = mCamera;
        Camera.Size size = mPreviewSize;
        if (camera == null || size == null || rect == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                // camera areas run from -1000 to 1000 across the frame
                Rect area = new Rect(rect.left * 2000 / size.width - 1000, rect.top * 2000 / size.height - 1000,
                        rect.right * 2000 / size.width - 1000, rect.bottom * 2000 / size.height - 1000);
                if (area.intersect(-1000, -1000, 1000, 1000)) {
                    parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
                    camera.setParameters(parameters);
                }
            }
        } catch (RuntimeException e) {
            MPaasLogger.w(TAG, "focus area not set: " + e);
        }
    }

    @Override
    public void reset() {
        if (mTransformPool != null) {
            mTransformPool = new DataMatrixTransformTaskPool();
        }
    }

    @Override
    public boolean isTorchOn() {
        Camera camera = mCamera;
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    @Override
    public void setTorch(boolean on) {
        Camera camera = mCamera;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            MPaasLogger.w(TAG, "torch not switched: " + e);
        }
    }

    private void onFrame(final byte[] data, Camera camera) {
        BQCScanCallback callback = mCallback;
        if (callback != null) {
            callback.onPreviewFrameShow();
            if (mFrameCallback) {
                callback.onPreviewFrame(data, camera);
            }
        }
        final BQCScanEngine engine = mEngine;
        if (!mScanEnable || engine == null || mDecoding || mDecodeExecutor == null || mPreviewSize == null) {
            return;
        }
        mDecoding = true;
        final int width = mPreviewSize.width;
        final int height = mPreviewSize.height;
        final Rect region = regionOf(width, height);
        mDecodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                try {
                    boolean recognized = engine.process(data, width, height, region);
                    DataMatrixTransformTaskPool pool = mTransformPool;
                    if (!recognized && pool != null) {
                        recognized = processTransformed(pool, engine, data, width, height, region);
                    }
                    BQCScanCallback callback = mCallback;
                    if (callback != null) {
                        callback.onCameraFrameRecognized(recognized, SystemClock.elapsedRealtime() - start);
                    }
                } finally {
                    mDecoding = false;
                }
            }
        });
    }

    /** The scan region (left, top, width, height) within the frame; the whole frame when none is left. */
    private Rect regionOf(int width, int height) {
        Rect frame = new Rect(0, 0, width, height);
        Rect region = mScanRegion;
        if (region != null) {
            Rect bounds = new Rect(region.left, region.top, region.left + region.right, region.top + region.bottom);
            if (bounds.intersect(frame)) {
                return bounds;
            }
        }
        return frame;
    }

    /** Decodes the planes turned from earlier frames, and hands this frame to each idle turn task. */
    private boolean processTransformed(DataMatrixTransformTaskPool pool, BQCScanEngine engine, byte[] data,
                                       int width, int height, Rect region) {
        for (int type = BQCDataMatrixTransformTask.Type.type_0; type <= BQCDataMatrixTransformTask.Type.type_2; type++) {
            byte[] turned = type == BQCDataMatrixTransformTask.Type.type_0 ? pool.getDataMatrixTransformData_0(true)
                    : type == BQCDataMatrixTransformTask.Type.type_1 ? pool.getDataMatrixTransformData_1(true)
                    : pool.getDataMatrixTransformData_2(true);
            if (turned != null && engine.process(turned, width, height, region)) {
                return true;
            }
            if (!pool.isRunning(type)) {
                DataMatrixTransformExecutor.execute(false, pool.setData(type, data, width, height, new Rect(region)));
            }
        }
        return false;
    }

    private class CameraHandlerImpl implements CameraHandler {

        @Override
        public void init(Context context, BQCScanCallback callback) {
            mCallback = callback;
        }

        @Override
        public void configAndOpenCamera(Map<String, Object> params) {
            closeCamera();
            mFrameCallback = "yes".equals(params.get("key_support_frame_callback"));
            Camera camera;
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            BQCScanCallback callback = mCallback;
            if (camera == null) {
                if (callback != null) {
                    callback.onError(new BQCScanError("no back camera to open"));
                }
                return;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
                mPreviewSize = parameters.getPreviewSize();
                // the app runs in portrait, the camera's frames in landscape
                camera.setDisplayOrientation(90);
            } catch (RuntimeException e) {
                MPaasLogger.w(TAG, "camera parameters kept: " + e);
            }
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    onFrame(data, camera);
                }
            });
            mCamera = camera;
            mSessionCode = ++sLastSessionCode;
            if (callback != null) {
                callback.onCameraOpened();
                callback.onParametersSetted(mSessionCode);
            }
        }

        @Override
        public void onSurfaceViewAvailable() {
            Camera camera = mCamera;
            if (camera == null) {
                return;
            }
            SurfaceTexture texture = mDisplay != null && mDisplay.isAvailable() ? mDisplay.getSurfaceTexture() : null;
            if (mPreviewing && (texture == null || mOnTexture)) {
                return;
            }
            try {
                if (mPreviewing) {
                    camera.stopPreview();
                }
                if (texture != null) {
                    camera.setPreviewTexture(texture);
                    mOnTexture = true;
                }
                if (mCallback != null) {
                    mCallback.onStartingPreview();
                }
                camera.startPreview();
                mPreviewing = true;
            } catch (IOException | RuntimeException e) {
                if (mCallback != null) {
                    mCallback.onError(new BQCScanError("preview not started: " + e));
                }
            }
        }

        @Override
        public void closeCamera() {
            Camera camera = mCamera;
            if (camera == null) {
                return;
            }
            mCamera = null;
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            mPreviewing = false;
            mOnTexture = false;
            if (mCallback != null) {
                mCallback.onCameraClose();
            }
        }

        @Override
        public void release(long code) {
            if (code == mSessionCode) {
                mSessionCode = -1L;
                mCallback = null;
                mEngine = null;
            }
        }
    }
}
