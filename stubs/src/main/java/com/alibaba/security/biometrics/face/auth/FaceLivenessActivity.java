/*
 * Stand-in for the face-liveness SDK's check screen: shows a FaceLivenessLayout, hands out the
 * auth context the caller set and the check's parameters (the extras it was started with).
 */
package com.alibaba.security.biometrics.face.auth;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;

public class FaceLivenessActivity extends Activity {

    public static class LivenessConfig {
        private final Bundle params;

        LivenessConfig(Bundle params) {
            this.params = params;
        }

        public Bundle getParams() {
            return params;
        }
    }

    private AuthContext authContext;
    private FaceLivenessLayout livenessLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        livenessLayout = new FaceLivenessLayout(this);
        setContentView(livenessLayout);
    }

    public FaceLivenessLayout getLivenessLayout() {
        return livenessLayout;
    }

    public AuthContext getAuthContext() {
        return authContext;
    }

    public void setAuthContext(AuthContext authContext) {
        this.authContext = authContext;
    }

    public LivenessConfig getLivenessConfig() {
        Bundle extras = getIntent().getExtras();
        return new LivenessConfig(extras != null ? extras : new Bundle());
    }
}
