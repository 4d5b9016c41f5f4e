/*
 * Runs a camera code-scanning session on top of the BQC scan service. init builds the service and
 * camera handler, and active opens the camera. The service's callbacks, posted to the main thread,
 * then finish setup, register the MA recognition engine and set the scan region. Recognized
 * results are throttled by mScanSuccessInterval, can trigger a vibration, and reach EngineCallback
 * as CNMaScanResult. When AI is enabled, preview frames also go to a shared static AiInterface on
 * AIExecutor, whose box output marks a pre-recognition time and can steer the focus area. freeze
 * stops the camera but keeps the controller reusable, and release tears everything down.
 */
package com.milavan.wireless.sdk.scan.alipayscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl;
import com.alipay.mobile.mascanengine.MaEngineService;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.mascanengine.impl.MaPictureEngineServiceImpl;
import com.milavan.wireless.sdk.scan.alipayscan.ai.AiInterface;
import com.milavan.wireless.sdk.scan.alipayscan.ui.APTextureView;
import com.milavan.wireless.sdk.scan.alipayscan.util.AIExecutor;
import com.milavan.wireless.sdk.scan.alipayscan.util.ImageUtils;
import com.milavan.wireless.sdk.scan.alipayscan.util.ScanExecutor;
import com.milavan.wireless.sdk.scan.alipayscan.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

public class ScanController {
    public static final String TAG = ScanController.class.getSimpleName() + "## ";
    /**
     * Static, so it applies to every controller. It is read only when a ScanHandler is created in
     * active or configPreviewAndRecognitionEngine, so set it before those run.
     */
    public static boolean supportMatrixTransformDataToggle;
    private GetRectInterface getRectInterface;
    @NonNull
    private Context mContext;
    @NonNull
    private APTextureView mSurfaceView;
    private EngineCallback mEngineCallback = null;
    private ScanHandler scanHandler;
    private Vibrator vibrator;
    /**
     * Scan region. Once set it is cached, and later preview-shown events reuse it instead of
     * asking getRectInterface again.
     */
    private Rect rect;
    private boolean needVibrator = true;
    private boolean mEnableAI = false;
    private boolean mForceCloseAI = false;
    /**
     * Time in milliseconds of the last delivered result. The initial -1 lets the first result
     * through whatever the interval.
     */
    private long lastScanTime = -1L;
    private long mScanSuccessInterval = 500L;
    private boolean sustained = true;
    private MPaasScanService bqcScanService;
    private CameraHandler cameraScanHandler;
    private boolean bqcServiceSetup;
    /**
     * Session code from onParametersSetted, passed back to cameraScanHandler.release in freeze. It
     * stays -1 until the service reports parameters.
     */
    private long sessionCode = -1L;
    private MaEngineType mScanType;
    private boolean mAutoFocusAreaByAI;
    /**
     * Shared by every controller. Set it with setAiInterface before init so that prepare runs on
     * it.
     */
    private static AiInterface sAiInterface;
    private BQCScanEngine.EngineCallback mBQCEngineCallback;
    private BQCScanCallback bqcCallback;
    /**
     * Written on an AI executor thread and read then cleared on the main thread, hence volatile. A
     * value of 0 means no pre-recognition since the last delivered result.
     */
    private volatile long preRecognitionTime;

    public ScanController() {
        this.mScanType = MaEngineType.DEFAULT;
        this.mAutoFocusAreaByAI = false;
        // Receives results from the registered MA engine and moves delivery to the main thread.
        // Nothing is posted while no EngineCallback is set.
        this.mBQCEngineCallback = new MaScanCallback() {
            public void onResultMa(MultiMaScanResult multiMaScanResult) {
                if(ScanController.this.mEngineCallback != null) {
                    ThreadUtil.getMainHandler().post(new Runnable() {
                        public void run() {
                            long currentTime = System.currentTimeMillis();
                            // Throttle example with the default 500 ms: results at 1000, 1300 and
                            // 1600 ms deliver the first, drop the second (300 is not above 500)
                            // and deliver the third (600 > 500). A dropped result does not move
                            // lastScanTime.
                            if(currentTime - ScanController.this.lastScanTime > ScanController.this.mScanSuccessInterval) {
                                ScanController.this.lastScanTime = currentTime;
                                if(ScanController.this.needVibrator && ScanController.this.vibrator != null) {
                                    ScanController.this.vibrator.vibrate(200L);
                                }

                                CNMaScanResult cnMaScanResult = CNMaScanResult.convert(multiMaScanResult);
                                cnMaScanResult.preRecognitionTime = ScanController.this.preRecognitionTime;
                                // Cleared so that the next result does not carry a stale
                                // pre-recognition time.
                                ScanController.this.preRecognitionTime = 0L;
                                ScanController.this.mEngineCallback.onResultMa(cnMaScanResult);
                            }

                        }
                    });
                }

            }
        };
        this.bqcCallback = new BQCScanCallback() {
            public void onSetEnable() {
            }

            // The camera parameters are now set. configPreviewAndRecognitionEngine does its work
            // only once this flag and the session code are stored.
            public void onParametersSetted(long code) {
                ThreadUtil.getMainHandler().post(new Runnable() {
                    public void run() {
                        ScanController.this.sessionCode = code;
                        ScanController.this.bqcServiceSetup = true;
                        ScanController.this.configPreviewAndRecognitionEngine();
                    }
                });
            }

            public void onEngineLoadSuccess() {
            }

            public void onCameraOpened() {
            }

            public void onCameraFrameRecognized(boolean recognized, long duration) {
            }

            // getRectInterface is asked lazily on a shown frame. If it returns null, the region
            // stays unset and it is asked again on the next such event.
            public void onPreviewFrameShow() {
                ThreadUtil.getMainHandler().post(new Runnable() {
                    public void run() {
                        if(ScanController.this.rect == null && ScanController.this.getRectInterface != null) {
                            ScanController.this.rect = ScanController.this.getRectInterface.get();
                        }

                        if(ScanController.this.rect != null) {
                            ScanController.this.initScanRect(ScanController.this.rect);
                        }

                    }
                });
            }

            public void onPreviewFrame(byte[] bytes, Camera camera) {
                int height = 0;
                int width = 0;

                // If the preview size can't be read, both values stay 0 and the AI task below
                // skips processing, so preRecognition returns false.
                try {
                    height = camera.getParameters().getPreviewSize().height;
                    width = camera.getParameters().getPreviewSize().width;
                } catch (Exception e) {
                }

                // Frames are skipped, not queued, while AI is off or AIExecutor reports it is
                // full.
                if(!ScanController.this.mEnableAI || AIExecutor.isFull()) {
                    return;
                }

                if(ScanController.this.mForceCloseAI) {
                    return;
                }

                // Final copies let the executor task read the size captured for this frame.
                final int h = height;
                final int w = width;
                AIExecutor.execute(new Runnable() {
                    public void run() {
                        float[] results = null;
                        if(h != 0 && w != 0 && ScanController.sAiInterface != null) {
                            results = ScanController.sAiInterface.process(bytes, h, w);
                        }

                        boolean preRecognition = ScanController.this.preRecognition(results);
                        if(preRecognition) {
                            // results[4], when the model gives it, is subtracted as a millisecond
                            // offset, so the stored time points back to the first detection. One
                            // write, so the main thread never reads a half-set time.
                            ScanController.this.preRecognitionTime = System.currentTimeMillis() - (results.length > 4 ? (long)results[4] : 0L);
                            // Focus steering is opt-in through setAutoFocusAreaByAI and runs on
                            // the AI thread.
                            if(ScanController.this.mAutoFocusAreaByAI) {
                                Rect rect = ScanController.this.getFocusRectByAI(h, w, results);
                                ScanController.this.bqcScanService.setFocusArea(rect);
                            }
                        }

                    }
                });
            }

            public void onCameraClose() {
            }

            public void onCameraReady() {
            }

            public void onCameraAutoFocus(boolean success) {
            }

            public void onError(BQCScanError error) {
            }

            public void onStartingPreview() {
            }

            public void onSurfaceAvaliable() {
                if(ScanController.this.bqcScanService != null) {
                    ScanController.this.cameraScanHandler.onSurfaceViewAvailable();
                }

            }

            public void onOuterEnvDetected(boolean detected) {
            }
        };
        this.preRecognitionTime = 0L;
    }

    public void setGetRectInterface(GetRectInterface getRectInterface) {
        this.getRectInterface = getRectInterface;
    }

    public void setEngineCallback(EngineCallback callback) {
        this.mEngineCallback = callback;
    }

    public static void setAiInterface(AiInterface aiInterface) {
        sAiInterface = aiInterface;
    }

    /**
     * Minimum gap in milliseconds between delivered results; see the throttle in
     * mBQCEngineCallback.
     */
    public void setScanSuccessInterval(long interval) {
        this.mScanSuccessInterval = interval;
    }

    /**
     * Must run before active, freeze, onPictureSelected or setNeedVibrator, which use the context,
     * service, camera handler and executors it creates.
     */
    public void init(@NonNull final Context context, @NonNull APTextureView surfaceView) {
        this.mContext = context;
        this.mSurfaceView = surfaceView;
        this.vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        ScanExecutor.open();
        this.bqcScanService = new MPaasScanServiceImpl();
        this.bqcScanService.serviceInit(null);
        this.cameraScanHandler = this.bqcScanService.getCameraHandler();
        // AI is forced off below API 21 (Lollipop). The flag gates model prepare here and model
        // release later, and onPreviewFrame checks it for each frame.
        this.mForceCloseAI = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        AIExecutor.open();
        // Model preparation runs on AIExecutor rather than on the calling thread.
        if(!this.mForceCloseAI) {
            AIExecutor.execute(new Runnable() {
                public void run() {
                    if(ScanController.sAiInterface != null) {
                        ScanController.sAiInterface.prepare(context);
                    }

                }
            });
        }

    }

    public void setAutoFocusAreaByAI(boolean focusAreaByAI) {
        this.mAutoFocusAreaByAI = focusAreaByAI;
    }

    /**
     * Applied at once if a ScanHandler exists. Otherwise the type is stored and applied when
     * configPreviewAndRecognitionEngine runs.
     */
    public void setScanType(MaEngineType scanType) {
        this.mScanType = scanType;
        if(this.scanHandler != null) {
            this.scanHandler.setScanType(MaEngineType.convert(this.mScanType));
        }

    }

    public void enableAI(boolean enable) {
        this.mEnableAI = enable;
    }

    /**
     * Turns AI off first so that onPreviewFrame stops handing frames to AIExecutor. The model
     * release is queued before that executor is closed.
     */
    public void release() {
        this.enableAI(false);
        if(!this.mForceCloseAI) {
            AIExecutor.execute(new Runnable() {
                public void run() {
                    if(ScanController.sAiInterface != null) {
                        ScanController.sAiInterface.release(mContext);
                    }

                }
            });
        }

        AIExecutor.close();
        if(this.bqcScanService != null) {
            this.bqcScanService.serviceOut(null);
        }

        if(this.scanHandler != null) {
            this.scanHandler.removeContext();
            this.scanHandler.destroy();
        }

        ScanExecutor.close();
    }

    /**
     * Box values are multiplied by the given dimensions. For example, box[0]=0.25 with height=480
     * gives left=120.
     */
    private Rect getFocusRectByAI(int height, int width, float[] box) {
        Rect focusRect = new Rect();
        focusRect.left = (int)(box[0] * height);
        focusRect.top = (int)(box[1] * width);
        focusRect.right = (int)(box[2] * height);
        focusRect.bottom = (int)(box[3] * width);
        this.bqcScanService.setFocusArea(focusRect);
        return focusRect;
    }

    // A frame counts as pre-recognized when at least two of the four box coordinates are non-zero.
    private boolean preRecognition(float[] results) {
        boolean recognized = false;
        // Fewer than four values count as not recognized, as does null, which arrives when the
        // size was 0 or no AiInterface was set.
        if(results != null && results.length >= 4) {
            int nonZero = 0;
            if(results[0] != 0.0F) {
                ++nonZero;
            }

            if(results[1] != 0.0F) {
                ++nonZero;
            }

            if(results[2] != 0.0F) {
                ++nonZero;
            }

            if(results[3] != 0.0F) {
                ++nonZero;
            }

            // Example: {0.2, 0.3, 0, 0} has two non-zero values and counts; {0.2, 0, 0, 0} has one
            // and does not.
            if(nonZero >= 2) {
                recognized = true;
            }

            return recognized;
        } else {
            return false;
        }
    }

    public MPaasScanService getBqcScanService() {
        return this.bqcScanService;
    }

    /**
     * Reuses an existing ScanHandler, so it can be called again after freeze. The camera handler
     * reports back through bqcCallback, and its onParametersSetted completes the setup.
     */
    public void active() {
        if(this.scanHandler == null) {
            this.scanHandler = new ScanHandler();
            this.scanHandler.setBqcScanService(this.bqcScanService);
            scanHandler.setSupportMatrixTransformDataToggle(supportMatrixTransformDataToggle);
        }

        this.cameraScanHandler.init(this.mContext, this.bqcCallback);
        this.startPreview();
    }

    /**
     * Stops the camera and scanning, releases the camera session by the stored sessionCode, and
     * resets the handler. The service and executors stay up for a later active.
     */
    public void freeze() {
        this.realStopPreview();
        if(this.bqcScanService != null && this.cameraScanHandler != null) {
            this.cameraScanHandler.release(this.sessionCode);
        }

        if(this.scanHandler != null) {
            this.scanHandler.reset();
        }

    }

    /**
     * Opens the camera with these options, then enables scanning on the service.
     */
    private void startPreview() {
        Map<String, Object> params = new HashMap<>();
        params.put("key_support_frame_callback", "yes");
        params.put("merge_camera_param", "0,0,1000,0,yes");
        this.cameraScanHandler.configAndOpenCamera(params);
        this.bqcScanService.setScanEnable(true);
    }

    /**
     * Read only when configPreviewAndRecognitionEngine runs, so set it before active to pick the
     * engine for that session.
     */
    public void setSustained(boolean sustained) {
        this.sustained = sustained;
    }

    /**
     * Decodes the image off the main thread, using a new picture engine for each call, and reports
     * back on the main thread. A null result or empty text reports onFailed(-1).
     */
    public void onPictureSelected(final Uri uri, @NonNull final PictureSelectedCallback cb) {
        ScanExecutor.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = ImageUtils.uri2Bitmap(mContext, uri);
                MaPictureEngineServiceImpl pictureEngine = new MaPictureEngineServiceImpl();
                final MaScanResult result = pictureEngine.process(bitmap);
                ThreadUtil.getMainHandler().post(new Runnable() {
                    public void run() {
                        if(result != null && !TextUtils.isEmpty(result.text)) {
                            cb.onSuccess(result.text);
                        } else {
                            cb.onFailed(-1);
                        }

                    }
                });
            }
        });
    }

    /**
     * Uses mContext, so init must run first. When this is turned off the vibrator is kept, but the
     * result callback then skips vibrating.
     */
    public void setNeedVibrator(boolean needVibrator) {
        this.needVibrator = needVibrator;
        if(this.needVibrator) {
            this.vibrator = (Vibrator)this.mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }

    }

    /**
     * Toggles only when the requested state differs, and returns the state read back from the
     * service. For example, on=true with the torch off calls setTorch(true). Returns false before
     * init.
     */
    public boolean turnFlash(boolean on) {
        if(this.bqcScanService != null) {
            boolean torchOn = this.bqcScanService.isTorchOn();
            if(on != torchOn) {
                this.bqcScanService.setTorch(!torchOn);
            }

            return this.bqcScanService.isTorchOn();
        } else {
            return false;
        }
    }

    private void realStopPreview() {
        this.cameraScanHandler.closeCamera();
        if(this.scanHandler != null) {
            this.scanHandler.disableScan();
        }
    }

    /**
     * Caches the rect so that later preview-shown events reuse it.
     */
    private void initScanRect(@NonNull Rect rect) {
        this.rect = rect;
        bqcScanService.setScanRegion(rect);
    }


    /**
     * Does nothing until onParametersSetted has set bqcServiceSetup. It also creates a ScanHandler
     * if active hasn't made one.
     */
    private void configPreviewAndRecognitionEngine() {
        if(this.mSurfaceView != null && this.bqcServiceSetup) {
            this.bqcScanService.setDisplay(this.mSurfaceView);
            this.cameraScanHandler.onSurfaceViewAvailable();
            if(this.scanHandler == null) {
                this.scanHandler = new ScanHandler();
                this.scanHandler.setBqcScanService(this.bqcScanService);
                scanHandler.setSupportMatrixTransformDataToggle(supportMatrixTransformDataToggle);
            }

            MaEngineService maEngineService;
            // sustained picks which engine class is registered below for this session.
            if(this.sustained) {
                maEngineService = new SustainedMaEngineService();
            } else {
                maEngineService = new MaEngineService();
            }


            // Results from the engine registered under MA arrive in mBQCEngineCallback.
            this.bqcScanService.regScanEngine("MA", maEngineService.getEngineClazz(), this.mBQCEngineCallback);
            // Scanning is disabled while the type is set, then enabled again.
            this.scanHandler.disableScan();
            this.scanHandler.setScanType(MaEngineType.convert(this.mScanType));
            this.scanHandler.enableScan();
        }
    }

    /**
     * onFailed receives -1 from onPictureSelected when nothing was decoded.
     */
    public interface PictureSelectedCallback {
        void onSuccess(String text);

        void onFailed(int code);
    }

    public interface EngineCallback {
        void onResultMa(CNMaScanResult result);
    }

    /**
     * Supplies the scan region on a shown preview frame. Returning null leaves the region unset.
     */
    public interface GetRectInterface {
        Rect get();
    }
}
