/*
 * Wraps the layout's camera surface view: it finds the view, toggles its visibility, passes start
 * and scale requests through, and puts a relay listener between the view and the caller's surface
 * callbacks. The relay keeps the caller's listener in a field, so destroyWidget can drop it. On
 * the preview-started event the relay first resizes the view from the CameraMgr preview size, then
 * passes the event on. initWidget must run before anything else, because showWidget and hideWidget
 * use the view without a null check.
 */
package com.alibaba.security.biometrics.build;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.security.biometrics.face.auth.camera.CameraMgr;
import com.alibaba.security.biometrics.face.auth.view.CameraSurfaceView;
import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.util.LogUtil;

/**
 * 相机 Widget.
 */
public class CameraWidget extends BaseWidget {

    /**
     * Looked up once in initWidget and null until then; the start, scale and listener methods
     * guard against that null.
     */
    private CameraSurfaceView        cameraView;
    /**
     * The caller's listener that the relay forwards to; once it is cleared, every relayed callback
     * is dropped, even if the view still fires.
     */
    private CameraSurfaceView.SurfaceViewListener surfaceListener;

    public CameraWidget(FaceLivenessLayout layout, WindowManager windowManager) {
        super(layout, windowManager);
    }

    @Override
    public void initWidget() {
        LogUtil.debug("CameraWidget", "[initWidget] start ...");

        cameraView = ViewFinder.findView(layout, R.id.abfl_widget_camera, CameraSurfaceView.class);

        LogUtil.debug("CameraWidget", "[initWidget] ... end");
    }

    @Override
    public void showWidget() {
        LogUtil.debug("CameraWidget", "[showWidget] start ...");

        cameraView.setVisibility(View.VISIBLE);

        LogUtil.debug("CameraWidget", "[showWidget] ... end");
    }

    @Override
    public void hideWidget() {
        LogUtil.debug("CameraWidget", "[hideWidget] start ...");

        cameraView.setVisibility(View.GONE);

        LogUtil.debug("CameraWidget", "[hideWidget] ... end");
    }

    @Override
    public void destroyWidget() {
        LogUtil.debug("CameraWidget", "[destroyWidget] start ...");

        // Clearing the field first means any callback that reaches the relay after this point goes
        // nowhere.
        if (surfaceListener != null) {
            surfaceListener = null;
        }

        if (cameraView != null) {
            // Gives the view a null listener in place of the relay.
            cameraView.setSurfaceViewListener(null);
        }
        LogUtil.debug("CameraWidget", "[destroyWidget] ... end");
    }

    @Override
    public void fitInActualScreen(Point realScreenSize, int screenWidth) {

    }

    /**
     * Sizes the surface view so the preview keeps its aspect ratio while covering the whole
     * display, letting one dimension run past the screen edge; a non-positive width or height
     * leaves the layout untouched.
     */
    private void fitCameraPreview(int width, int height) {
        if (height <= 0 || width <= 0) {
            return;
        }
        // Treats the shorter preview side as width and the longer as height, so a 640x480 preview
        // is handled as 480 wide by 640 tall.
        int cameraImageWidth = width < height ? width : height;
        int cameraImageHeight = width > height ? width : height;
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        FrameLayout.LayoutParams cameraSurfaceViewParam = (FrameLayout.LayoutParams)cameraView
            .getLayoutParams();
        // On the one model string checked here, gravity is cleared and the view is centred with
        // explicit margins below instead.
        if (Build.MODEL.equals("2013022")) {
            cameraSurfaceViewParam.gravity = Gravity.NO_GRAVITY;
        }
        // Compares aspect ratios by cross-multiplying instead of dividing:
        // screenWidth/screenHeight > imageWidth/imageHeight becomes screenWidth*imageHeight >
        // screenHeight*imageWidth.
        int screenRatio = screenWidth * cameraImageHeight;
        int cameraRatio = screenHeight * cameraImageWidth;
        if (screenRatio > cameraRatio) {
            cameraSurfaceViewParam.width = screenWidth;
            // Fill the width and scale the height, giving screenWidth*imageHeight/imageWidth.
            cameraSurfaceViewParam.height = screenRatio / cameraImageWidth;
            if (Build.MODEL.equals("2013022")) {
                // Negative when the view is taller than the screen, which pulls it up so the
                // overflow is split evenly between top and bottom.
                cameraSurfaceViewParam.topMargin = (screenHeight - cameraSurfaceViewParam.height) / 2;
                cameraSurfaceViewParam.bottomMargin = cameraSurfaceViewParam.topMargin;
            }
        } else {
            // Fill the height instead: a 1080x1920 screen with a 480x640 image compares 691200
            // with 921600, lands here, and gets width = 921600/640 = 1440, wider than the screen.
            cameraSurfaceViewParam.height = screenHeight;
            cameraSurfaceViewParam.width = cameraRatio / cameraImageHeight;
            if (Build.MODEL.equals("2013022")) {
                cameraSurfaceViewParam.leftMargin = (screenWidth - cameraSurfaceViewParam.width) / 2;
                cameraSurfaceViewParam.rightMargin = cameraSurfaceViewParam.leftMargin;
            }
        }
        LogUtil.d(
            "mCameraSurfaceView.setLayoutParams W=" + screenWidth + ", H=" + screenHeight
                + ", cameraImageWidth= "
                + cameraImageWidth + ", cameraImageHeight=" + cameraImageHeight
                + ",cameraSurfaceViewParam.width=" + cameraSurfaceViewParam.width
                + ",cameraSurfaceViewParam.height = " + cameraSurfaceViewParam.height
                + ",cameraSurfaceViewParam.leftMargin = " + cameraSurfaceViewParam.leftMargin
                + ",cameraSurfaceViewParam.topMargin = " + cameraSurfaceViewParam.topMargin
                + ",cameraSurfaceViewParam.gravity = " + cameraSurfaceViewParam.gravity);
        cameraView.setLayoutParams(cameraSurfaceViewParam);
    }

    /**
     * Passes the flag straight to the view; does nothing before initWidget has found the view.
     */
    public void startCamera(final boolean isStart) {
        LogUtil.debug("CameraWidget", "[startCamera] start ...");

        if (cameraView != null) {
            cameraView.startPreview(isStart);
        }

        LogUtil.debug("CameraWidget", "[startCamera] ... end");
    }

    public void scaleCamera(float scale) {
        LogUtil.debug("CameraWidget", "[scaleCamera] start ... --scale: " + scale);

        if (cameraView != null) {
            cameraView.setPreviewScale(scale);
        }

        LogUtil.debug("CameraWidget", "[scaleCamera] ... end");
    }

    /**
     * Registers a relay on the view that logs each callback and forwards it to the stored caller
     * listener; a null listener or a missing view leaves the current registration unchanged.
     */
    public void setCameraSurfaceViewListener(CameraSurfaceView.SurfaceViewListener listener) {
        LogUtil.debug("CameraWidget", "[setCameraSurfaceViewListener] start ...");
        if (cameraView != null && listener != null) {
            cameraView.setSurfaceViewListener(listener);
            surfaceListener = listener;
            // This relay replaces the direct registration just above, so the caller receives
            // events only through it.
            cameraView.setSurfaceViewListener(new CameraSurfaceView.SurfaceViewListener() {
                @Override
                public void onSurfaceCreated() {
                    LogUtil.debug("CameraWidget", "... run surfaceCreated");
                    // Every forward is null-checked, because destroyWidget may clear the stored
                    // listener while the view is still sending callbacks.
                    if (surfaceListener != null) {
                        surfaceListener.onSurfaceCreated();
                    }
                }

                @Override
                public void onSurfaceChanged(int width, int height) {
                    LogUtil.debug("CameraWidget", "... run surfaceChanged");
                    if (surfaceListener != null) {
                        surfaceListener.onSurfaceChanged(width, height);
                    }
                }

                @Override
                public void onSurfaceDestroyed() {
                    LogUtil.debug("CameraWidget", "... run surfaceDestroyed");
                    if (surfaceListener != null) {
                        surfaceListener.onSurfaceDestroyed();
                    }
                }

                @Override
                public void onStartPreviewed() {
                    LogUtil.debug("CameraWidget", "... run onStartPreviewed");
                    // Resizes the view from the camera's chosen preview size, so the new layout
                    // params are already set when the caller hears that preview has started.
                    fitCameraPreview(CameraMgr.getInstance().getPreviewWidth(),
                                     CameraMgr.getInstance().getPreviewHeight());
                    if (surfaceListener != null) {
                        surfaceListener.onStartPreviewed();
                    }
                }

                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    LogUtil.debug("CameraWidget", "... run onPreviewFrame");
                    if (surfaceListener != null) {
                        surfaceListener.onPreviewFrame(data, camera);
                    }
                }

                @Override
                public void onPreviewFrameError(int errorCode) {
                    LogUtil.debug("CameraWidget", "... run onPreviewFrame errorCode: " + errorCode);
                    if (surfaceListener != null) {
                        surfaceListener.onPreviewFrameError(errorCode);
                    }
                }
            });
        }
        LogUtil.debug("CameraWidget", "[setCameraSurfaceViewListener] ... end");
    }

    @Override
    public void applyTheme() {

    }
}
