/*
 * Stand-in for TLog (AliHa's remote-log SDK): logs go to android.util.Log, tagged "module.tag".
 * Debug and verbose lines pass only while debug output is open.
 */
package com.alibaba.ha.adapter.service.tlog;

import android.util.Log;

public class TLogService {

    private volatile boolean mDebug;
    private volatile TLogLevel mLevel = TLogLevel.INFO;

    public void OpenDebug(boolean debug) {
        mDebug = debug;
    }

    public void updateLogLevel(TLogLevel level) {
        mLevel = level;
    }

    public void changeRemoteDebugOssBucket(String bucket) {
        // remote upload of logs is not part of this stand-in
    }

    public void changeAccsServiceId(String serviceId) {
        // remote upload of logs is not part of this stand-in
    }

    public void logv(String module, String tag, String msg) {
        log(Log.VERBOSE, module, tag, msg, null);
    }

    public void logd(String module, String tag, String msg) {
        log(Log.DEBUG, module, tag, msg, null);
    }

    public void logi(String module, String tag, String msg) {
        log(Log.INFO, module, tag, msg, null);
    }

    public void logw(String module, String tag, String msg) {
        log(Log.WARN, module, tag, msg, null);
    }

    public void logw(String module, String msg, Throwable e) {
        log(Log.WARN, module, null, msg, e);
    }

    public void loge(String module, String tag, String msg) {
        log(Log.ERROR, module, tag, msg, null);
    }

    public void loge(String module, String msg, Throwable e) {
        log(Log.ERROR, module, null, msg, e);
    }

    private void log(int priority, String module, String tag, String msg, Throwable e) {
        if (!mDebug && priority < mLevel.priority) {
            return;
        }
        String fullTag = tag == null ? module : module + "." + tag;
        Log.println(priority, fullTag, e == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(e));
    }
}
