/*
 * Stand-in for the Alipay scan service's camera parameters: the code families an engine reads.
 */
package com.alipay.mobile.bqcscanservice;

public class BQCCameraParam {

    /**
     * BAR reads one-dimensional barcodes, QRCODE two-dimensional codes, the others every format.
     */
    public enum MaEngineType {
        ALL, BAR, QRCODE, DEFAULT, LOTTERY
    }
}
