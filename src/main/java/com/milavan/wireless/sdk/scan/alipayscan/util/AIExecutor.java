/*
 * Keeps one static single-thread pool that open() creates and close() shuts down, running tasks
 * one at a time in submission order. Tasks given to execute() while no pool exists are dropped
 * with a warning.
 */
package com.milavan.wireless.sdk.scan.alipayscan.util;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AIExecutor {
    public static final String TAG = "AIExecutor";

    private static ThreadPoolExecutor executor;

    private static final int THREADS_COUNT = 1;

    public static void open() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(THREADS_COUNT);
        Log.d(TAG, "Open Successfully : " + executor);
    }

    public static void execute(Runnable r) {
        if(executor != null){
            executor.execute(r);
        } else {
            Log.w(TAG, "Executor is dead", new Throwable());
        }
    }

    public static boolean isFull(){
        // A missing pool counts as full, so callers that check this before submitting do nothing
        // after close().
        return executor == null || executor.getActiveCount() == THREADS_COUNT;
    }

    public static boolean isEmpty(){
        return executor != null && executor.getActiveCount() == 0;
    }

    public static void close() {
        if (executor != null && !executor.isShutdown()) {
            try {
                // shutdown() refuses new tasks but lets queued ones finish; clearing the field
                // afterwards routes later execute() calls to the warning branch.
                executor.shutdown();
                Log.d(TAG, "Shutdown Successfully : " + executor);
                executor = null;
            } catch (Exception e) {
                Log.e(TAG, "Shutdown executor failed");
            }
        }
    }


}
