/*
 * Stand-in for the face-liveness SDK's detector: only the failure types that a failed action
 * check records (the detection engine itself is not part of this build).
 */
package com.alibaba.security.biometrics.liveness.face;

public class LivenessDetector {

    public enum DetectFailedType {
        ACTIONBLEND(1), NOTVIDEO(2), OCCLUSION(3);

        private final int value;

        DetectFailedType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
