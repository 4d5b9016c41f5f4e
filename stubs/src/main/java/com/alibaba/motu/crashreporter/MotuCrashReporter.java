/*
 * Stand-in for Motu's crash reporter (Alibaba's crash reporting SDK). Plain stand-in: it ignores
 * its settings and reports nothing; enable always succeeds.
 */
package com.alibaba.motu.crashreporter;

import android.content.Context;

public class MotuCrashReporter {

    private static final MotuCrashReporter sInstance = new MotuCrashReporter();

    public static MotuCrashReporter getInstance() {
        return sInstance;
    }

    public void setUserNick(String userNick) {
    }

    public void setTTid(String ttid) {
    }

    public boolean enable(Context context, String appId, String appKey, String appVersion,
                          String channel, String userNick, ReporterConfigure configure) {
        return true;
    }
}
