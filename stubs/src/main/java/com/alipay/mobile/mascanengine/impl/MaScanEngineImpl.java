/*
 * Stand-in for the Alipay MA scan engine, decoding with ZXing: the frame region's luminance is
 * read as it is and, when that gives nothing, turned by 90 degrees (the portrait app sees a level
 * barcode upright in the landscape frame). The scan type picks the formats.
 */
package com.alipay.mobile.mascanengine.impl;

import android.graphics.Rect;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class MaScanEngineImpl extends BQCScanEngine {

    /** Every format, trying harder: the hints of ALL (and of DEFAULT and LOTTERY); unmodifiable. */
    static final Map<DecodeHintType, Object> ALL_HINTS =
            Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    private final boolean mSustained;
    private volatile Map<DecodeHintType, Object> mHints = ALL_HINTS;
    private MaScanCallback mCallback;
    private int mFrameCount;
    private boolean mDone;

    public MaScanEngineImpl() {
        this(false);
    }

    /** A sustained engine goes on reading after a result. */
    protected MaScanEngineImpl(boolean sustained) {
        mSustained = sustained;
    }

    @Override
    public void setResultCallback(EngineCallback callback) {
        mCallback = (MaScanCallback) callback;
    }

    @Override
    public void setScanType(BQCCameraParam.MaEngineType type) {
        mHints = hints(type);
    }

    @Override
    public boolean process(byte[] luminance, int width, int height, Rect region) {
        if (mDone) {
            return false;
        }
        mFrameCount++;
        MaScanResult result = decode(new PlanarYUVLuminanceSource(luminance, width, height, region.left, region.top,
                region.width(), region.height(), false), mHints);
        if (result == null) {
            return false;
        }
        mDone = !mSustained;
        MultiMaScanResult frameResult = new MultiMaScanResult();
        frameResult.maScanResults = new MaScanResult[]{result};
        frameResult.frameCount = mFrameCount;
        frameResult.classicFrameCount = mFrameCount;
        if (mCallback != null) {
            mCallback.onResultMa(frameResult);
        }
        return true;
    }

    private static Map<DecodeHintType, Object> hints(BQCCameraParam.MaEngineType type) {
        if (type != BQCCameraParam.MaEngineType.BAR && type != BQCCameraParam.MaEngineType.QRCODE) {
            return ALL_HINTS;
        }
        // ALL's hints with the formats narrowed
        Map<DecodeHintType, Object> hints = new EnumMap<>(ALL_HINTS);
        if (type == BQCCameraParam.MaEngineType.BAR) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
                    BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX));
        }
        return hints;
    }

    /** The code read from the source as it is or turned by 90 degrees; null when there is none. */
    static MaScanResult decode(LuminanceSource source, Map<DecodeHintType, Object> hints) {
        Result result = read(source, hints);
        if (result == null) {
            int width = source.getWidth();
            int height = source.getHeight();
            byte[] matrix = source.getMatrix();
            byte[] turned = new byte[matrix.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + height - 1 - y] = matrix[y * width + x];
                }
            }
            result = read(new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false), hints);
        }
        if (result == null) {
            return null;
        }
        MaScanResult maScanResult = new MaScanResult();
        maScanResult.text = result.getText();
        return maScanResult;
    }

    private static Result read(LuminanceSource source, Map<DecodeHintType, Object> hints) {
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
