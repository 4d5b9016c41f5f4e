package com.milavan.wireless.sdk.scan.alipayscan.util;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static pool with a single thread for picture decoding. open() must run before execute(), and
 * close() allows a later reopen.
 */
public class ScanExecutor {
    public static final String TAG = "ScanExecutor";

    private static ExecutorService executor;

    public static void open() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static void execute(Runnable r) {
        if (executor != null) {
            executor.execute(r);
        } else {
            Log.w(TAG, "Executor is dead");
        }
    }

    public static void close() {
        if (executor != null) {
            // Queued work still finishes.
            executor.shutdown();
            executor = null;
        }
    }
}
