/*
 * Stand-in for the Alipay scan service's engine base: the service hands each preview frame's
 * luminance plane to the registered engine (see impl.MPaasScanServiceImpl).
 */
package com.alipay.mobile.bqcscanservice;

import android.graphics.Rect;

public abstract class BQCScanEngine {

    public abstract void setResultCallback(EngineCallback callback);

    public abstract void setScanType(BQCCameraParam.MaEngineType type);

    /**
     * Decodes the region of a width x height luminance plane (one byte a pixel, row by row);
     * true when a code was recognized and reported to the callback.
     */
    public abstract boolean process(byte[] luminance, int width, int height, Rect region);

    /** Receives an engine's results; each engine family extends it with its own result method. */
    public interface EngineCallback {
    }
}
