/*
 * Scan-type choices, each with an int code, that ScanController maps to the library's own engine
 * type before handing them to its ScanHandler.
 */
package com.milavan.wireless.sdk.scan.alipayscan;

import android.support.annotation.NonNull;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;

public enum MaEngineType {
    ALL(0),
    BAR(1),
    QRCODE(2),
    DEFAULT(3),
    LOTTERY(4);

    public final int type;

    private MaEngineType(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * Maps each constant to the library constant of the same name. A null argument throws
     * NullPointerException at the switch.
     */
    public static BQCCameraParam.MaEngineType convert(@NonNull MaEngineType type) {
        switch (type) {
            case ALL:
                return BQCCameraParam.MaEngineType.ALL;
            case BAR:
                return BQCCameraParam.MaEngineType.BAR;
            case QRCODE:
                return BQCCameraParam.MaEngineType.QRCODE;
            case DEFAULT:
                return BQCCameraParam.MaEngineType.DEFAULT;
            case LOTTERY:
                return BQCCameraParam.MaEngineType.LOTTERY;
            default:
                return BQCCameraParam.MaEngineType.DEFAULT;
        }
    }
}
