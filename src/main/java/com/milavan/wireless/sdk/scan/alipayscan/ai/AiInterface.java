package com.milavan.wireless.sdk.scan.alipayscan.ai;

import android.content.Context;

/**
 * Optional code detector that ScanController runs on preview frames (see ScanController.setAiInterface).
 */
public interface AiInterface {
    void prepare(Context context);

    /**
     * Looks for a code in a frame. Returns the box as fractions of the frame (left, top, right,
     * bottom) and, at index 4, how many milliseconds ago the code was first seen; or null.
     */
    float[] process(byte[] data, int height, int width);

    void release(Context context);
}
