/*
 * Stand-in for the Alipay scan service's camera control (implemented in
 * impl.MPaasScanServiceImpl over android.hardware.Camera).
 */
package com.alipay.mobile.bqcscanservice;

import android.content.Context;

import java.util.Map;

public interface CameraHandler {

    /** Starts a camera session that reports to the callback. */
    void init(Context context, BQCScanCallback callback);

    /** Opens the back camera; "key_support_frame_callback" = "yes" hands each frame to the callback. */
    void configAndOpenCamera(Map<String, Object> params);

    /** Starts the preview, on the display's surface once it is available. */
    void onSurfaceViewAvailable();

    void closeCamera();

    /** Ends the session that onParametersSetted reported with this code. */
    void release(long code);
}
