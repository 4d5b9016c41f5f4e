/*
 * Stand-in for the face-liveness SDK's auth context: holds the caller's callback, which is asked
 * before a failed check is retried.
 */
package com.alibaba.security.biometrics;

import android.os.Bundle;

public class AuthContext {

    public interface AuthCallback {
        /** 0 lets the check be retried; any other value ends it. */
        int onBeforeRetry(AuthContext context, Bundle extras);
    }

    private final AuthCallback authCallback;

    public AuthContext(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    public AuthCallback getAuthCallback() {
        return authCallback;
    }
}
