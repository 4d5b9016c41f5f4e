/*
 * Extends the engine's multi-result type with preRecognitionTime, so that ScanController can
 * attach the time the AI model first saw a code to each result it delivers.
 */
package com.milavan.wireless.sdk.scan.alipayscan;

import com.alipay.mobile.mascanengine.MultiMaScanResult;

public class CNMaScanResult extends MultiMaScanResult {
    public long preRecognitionTime;

    public CNMaScanResult() {
    }

    /**
     * A null input gives an empty result. Otherwise each listed field is assigned across one by
     * one. preRecognitionTime stays 0 here, and the caller sets it.
     */
    public static CNMaScanResult convert(MultiMaScanResult multiMaScanResult) {
        if (multiMaScanResult == null) {
            return new CNMaScanResult();
        } else {
            CNMaScanResult cnMaScanResult = new CNMaScanResult();
            cnMaScanResult.maScanResults = multiMaScanResult.maScanResults;
            cnMaScanResult.rsBinarized = multiMaScanResult.rsBinarized;
            cnMaScanResult.rsBinarizedCount = multiMaScanResult.rsBinarizedCount;
            cnMaScanResult.readerParams = multiMaScanResult.readerParams;
            cnMaScanResult.rsInitTime = multiMaScanResult.rsInitTime;
            cnMaScanResult.classicFrameCount = multiMaScanResult.classicFrameCount;
            cnMaScanResult.frameCount = multiMaScanResult.frameCount;
            cnMaScanResult.candidate = multiMaScanResult.candidate;
            cnMaScanResult.recognizedPerformance = multiMaScanResult.recognizedPerformance;
            return cnMaScanResult;
        }
    }
}
