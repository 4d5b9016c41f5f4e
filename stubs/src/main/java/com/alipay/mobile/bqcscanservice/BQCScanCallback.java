/*
 * Stand-in for the Alipay scan service's camera and scan events (see impl.MPaasScanServiceImpl).
 * Camera events come on the thread that opened the camera, frame recognition on the decode thread.
 */
package com.alipay.mobile.bqcscanservice;

import android.hardware.Camera;

public interface BQCScanCallback {

    void onSetEnable();

    /** The camera is open and set up; the code is handed back to CameraHandler.release. */
    void onParametersSetted(long code);

    void onEngineLoadSuccess();

    void onCameraOpened();

    void onCameraFrameRecognized(boolean recognized, long duration);

    void onPreviewFrameShow();

    void onPreviewFrame(byte[] bytes, Camera camera);

    void onCameraClose();

    void onError(BQCScanError error);

    void onStartingPreview();

    void onSurfaceAvaliable();
}
