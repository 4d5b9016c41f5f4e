package com.alibaba.security.biometrics.build;

/**
 * State of the running face-liveness check: how often it was retried and the type of its last
 * detection failure (a LivenessDetector.DetectFailedType value, 0 for none).
 */
public class DetectState {
    private static final DetectState INSTANCE = new DetectState();

    private int retryCount;
    private int detectFailedType;

    public static DetectState getInstance() {
        return INSTANCE;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getDetectFailedType() {
        return detectFailedType;
    }

    public void setDetectFailedType(int detectFailedType) {
        this.detectFailedType = detectFailedType;
    }
}
