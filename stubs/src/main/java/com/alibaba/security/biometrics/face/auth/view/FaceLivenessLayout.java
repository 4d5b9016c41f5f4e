/*
 * Stand-in for the face-liveness SDK's check layout: the camera preview and the result panel
 * (layout face_liveness_layout) that the widgets of com.alibaba.security.biometrics.build drive.
 */
package com.alibaba.security.biometrics.face.auth.view;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity;
import com.alibaba.security.biometrics.facelivenesssdk.R;

public class FaceLivenessLayout extends FrameLayout {

    /** Receives a check's end: the result code and which button ended it (0 main, 1 other). */
    public interface ResultListener {
        void onResult(int code, int type);
    }

    private final FaceLivenessActivity activity;

    public FaceLivenessLayout(FaceLivenessActivity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.face_liveness_layout, this, true);
    }

    public FaceLivenessActivity getActivity() {
        return activity;
    }
}
