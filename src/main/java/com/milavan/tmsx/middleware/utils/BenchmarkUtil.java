package com.milavan.tmsx.middleware.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 耗时统计工具: logs the milliseconds between start and stop of the same name.
 */
public class BenchmarkUtil {
    private static final String TAG = "BenchmarkUtil";

    private static final Map<String, Long> sStartTimes = new HashMap<>();

    public static synchronized void start(String name) {
        sStartTimes.put(name, SystemClock.elapsedRealtime());
    }

    /**
     * Returns the elapsed time, or -1 when the name was not started.
     */
    public static synchronized long stop(String name) {
        Long start = sStartTimes.remove(name);
        if (start == null) {
            LogUtil.w(TAG, "stop, not started: " + name);
            return -1;
        }
        long cost = SystemClock.elapsedRealtime() - start;
        LogUtil.i(TAG, name + " cost: " + cost + "ms");
        return cost;
    }
}
