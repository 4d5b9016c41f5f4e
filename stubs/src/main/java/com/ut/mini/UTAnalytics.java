/*
 * Stand-in for UT's entry (UT: Alibaba's user tracking SDK). Plain stand-in: hits are kept by the
 * default tracker and logged, not uploaded.
 */
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {

    private static final UTAnalytics sInstance = new UTAnalytics();

    private final UTTracker mDefaultTracker = new UTTracker();

    public static UTAnalytics getInstance() {
        return sInstance;
    }

    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        // the stand-in needs no such setting
    }

    public void turnOffAutoPageTrack() {
        // the stand-in tracks pages only when told to
    }

    public UTTracker getDefaultTracker() {
        return mDefaultTracker;
    }
}
