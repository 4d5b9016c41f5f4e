/*
 * Stand-in for TLog's log levels (AliHa's remote-log SDK), in android.util.Log's order.
 */
package com.alibaba.ha.adapter.service.tlog;

import android.util.Log;

public enum TLogLevel {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR);

    final int priority;

    TLogLevel(int priority) {
        this.priority = priority;
    }
}
