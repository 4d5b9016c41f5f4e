/*
 * Holds the process-wide Application and user-agent string in static fields; the setters must run
 * before any reader, such as Constant's initializer, or the getters return null.
 */
package com.milavan.android.dynamic;

import android.app.Application;

public class GlobalHolder {

    private static Application mApp;

    private static String mUserAgent;

    public static Application getApplication() {
        return mApp;
    }

    public static void setApplication(Application application) {
        mApp = application;
    }

    public static String getUserAgent() {
        return mUserAgent;
    }

    public static void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }
}
