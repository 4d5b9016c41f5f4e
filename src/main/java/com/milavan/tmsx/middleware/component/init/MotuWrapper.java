/*
 * Turns on the crash reporter once per process. It enables debug output, dumps of the system,
 * radio and events logs and of all threads, and ANR capture limited to the main thread. The app
 * key is the current stage's key from SecurityGuardWrapper, so that wrapper must be initialized
 * first. Only the first initialize call has any effect.
 */
package com.milavan.tmsx.middleware.component.init;

import android.app.Application;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.milavan.tmsx.middleware.utils.AppUtil;

public class MotuWrapper {
    private static MotuWrapper mInstance;

    public static synchronized void initialize(Application application, String channel, String ttid) {
        if (mInstance == null) {
            mInstance = new MotuWrapper(application, channel, ttid);
        }
    }

    public static MotuWrapper getInstance() {
        return mInstance;
    }

    private MotuWrapper(Application application, String channel, String ttid) {
        ReporterConfigure configure = new ReporterConfigure();
        configure.setEnableDebug(true);
        configure.setEnableDumpSysLog(true);
        configure.setEnableDumpRadioLog(true);
        configure.setEnableDumpEventsLog(true);
        configure.setEnableCatchANRException(true);
        configure.setEnableANRMainThreadOnly(true);
        configure.setEnableDumpAllThread(true);
        configure.enableDeduplication = false;

        String appKey = SecurityGuardWrapper.getInstance().getCurrentAppKey();

        String appId = AppUtil.getAppId();

        // The user nick is cleared and the ttid set before enable. The channel is a separate
        // parameter passed to enable and is not the ttid.
        MotuCrashReporter.getInstance().setUserNick(null);
        MotuCrashReporter.getInstance().setTTid(ttid);
        MotuCrashReporter.getInstance().enable(application.getApplicationContext(), appId, appKey, AppUtil.getVersionName(application), channel, null, configure);

    }
}
