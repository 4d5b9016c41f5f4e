/*
 * Stand-in for the Alipay scan service: camera, display, scan region and scan engines
 * (implemented in impl.MPaasScanServiceImpl).
 */
package com.alipay.mobile.bqcscanservice;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;

public interface MPaasScanService {

    void serviceInit(Bundle bundle);

    void serviceOut(Bundle bundle);

    CameraHandler getCameraHandler();

    Camera getCamera();

    void setDisplay(TextureView textureView);

    /** Creates the engine of this class for the next frames; results go to the callback. */
    void regScanEngine(String name, Class<? extends BQCScanEngine> engineClass, BQCScanEngine.EngineCallback callback);

    void setScanType(BQCCameraParam.MaEngineType type);

    /** Also tries each frame's region turned by 45, 20 and -20 degrees (DataMatrixTransformTaskPool). */
    void setSupportDataMatrixTransform(boolean support);

    void setScanEnable(boolean enable);

    /** Region of the preview frame to decode, given as left, top, width and height. */
    void setScanRegion(Rect region);

    /** Focuses on this rect of the preview frame. */
    void setFocusArea(Rect rect);

    /** Drops frames turned for an earlier scan. */
    void reset();

    boolean isTorchOn();

    void setTorch(boolean on);
}
