package com.milavan.wireless.sdk.scan.alipayscan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.List;

/** Camera preview frames (NV21, 640 x 480 as Robolectric's camera reports) holding codes. */
public class ScanFrames {
    public static final int W = 640;
    public static final int H = 480;

    public static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    public static BitMatrix bar(String text) throws Exception {
        return new Code128Writer().encode(text, BarcodeFormat.CODE_128, 264, 60);
    }

    /**
     * A white frame with the code's centre at (cx, cy); turned draws it as a portrait phone sees
     * a level code, columns down the frame.
     */
    public static byte[] frame(BitMatrix code, boolean turned, int cx, int cy) {
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, 0, W * H, (byte) 255);
        Arrays.fill(frame, W * H, frame.length, (byte) 128);
        int w = turned ? code.getHeight() : code.getWidth();
        int h = turned ? code.getWidth() : code.getHeight();
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    int fx = cx - w / 2 + (turned ? y : x);
                    int fy = cy - h / 2 + (turned ? x : y);
                    frame[fy * W + fx] = 0;
                }
            }
        }
        return frame;
    }

    /** A white frame with the code turned 45 degrees clockwise about (cx, cy). */
    public static byte[] frameTurned45(BitMatrix code, int cx, int cy) {
        byte[] frame = frame(new BitMatrix(1), false, cx, cy);
        double s = Math.sqrt(0.5);
        for (int fy = 0; fy < H; fy++) {
            for (int fx = 0; fx < W; fx++) {
                int u = (int) Math.floor((fx - cx) * s + (fy - cy) * s) + code.getWidth() / 2;
                int v = (int) Math.floor((fy - cy) * s - (fx - cx) * s) + code.getHeight() / 2;
                if (u >= 0 && v >= 0 && u < code.getWidth() && v < code.getHeight() && code.get(u, v)) {
                    frame[fy * W + fx] = 0;
                }
            }
        }
        return frame;
    }

    /** Hands the frame to the camera's preview callback again and again for the given time or until a result. */
    public static void feed(Camera camera, byte[] frame, long millis, List<String> results) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void feedUntilResult(Camera camera, byte[] frame, List<String> results) throws Exception {
        feed(camera, frame, 10000, results);
        if (results.isEmpty()) {
            fail("no result");
        }
    }
}
