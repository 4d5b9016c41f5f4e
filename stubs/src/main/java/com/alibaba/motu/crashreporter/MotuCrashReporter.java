/*
 * Stand-in for Motu's crash reporter (Alibaba's crash reporting SDK). Plain stand-in: it keeps
 * its settings and reports nothing.
 */
package com.alibaba.motu.crashreporter;

import android.content.Context;

public class MotuCrashReporter {

    private static final MotuCrashReporter sInstance = new MotuCrashReporter();

    private String mUserNick;
    private String mTtid;
    private boolean mEnabled;
    private ReporterConfigure mConfigure;

    public static MotuCrashReporter getInstance() {
        return sInstance;
    }

    public void setUserNick(String userNick) {
        mUserNick = userNick;
    }

    public void setTTid(String ttid) {
        mTtid = ttid;
    }

    public boolean enable(Context context, String appId, String appKey, String appVersion,
                          String channel, String userNick, ReporterConfigure configure) {
        mConfigure = configure;
        mEnabled = true;
        return true;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
