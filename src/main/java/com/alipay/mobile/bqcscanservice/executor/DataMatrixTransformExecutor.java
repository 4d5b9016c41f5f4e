/*
 * Runs data-matrix transform tasks either inline or on a three-thread pool held in static state.
 * open must run before execute can hand work to the pool; before that, and after close, such
 * commands are dropped with a warning. isEmpty reports whether any pool thread is busy, and getTid
 * exposes the thread ID of the worker that ran open's first task.
 */
package com.alipay.mobile.bqcscanservice.executor;

import android.support.annotation.NonNull;

import com.alipay.mobile.bqcscanservice.MPaasLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Data Matrix Transformer Task Executor
 */
public class DataMatrixTransformExecutor {

    public static final String TAG = "DataMatrixTransformExecutor";

    // Use Higher Priority or NOT
    public static boolean notUseHigherPriority = false;

    // Task Executor
    private static ThreadPoolExecutor executor;

    // ID of a worker thread in the pool
    private static volatile long sTid;

    // Open task executor
    public static void open() {
        // Setting the factory after creation still applies, since the pool creates threads only as
        // tasks arrive.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
        if (!notUseHigherPriority) {
            executor.setThreadFactory(new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread t = new Thread(r, "DataMatrixTransformer");
                    t.setPriority(Thread.MAX_PRIORITY);
                    return t;
                }
            });
        }

        // Execute a task to record a worker thread ID
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The first task starts the first worker, so only that worker's ID is recorded.
                sTid = android.os.Process.myTid();
            }
        });
        MPaasLogger.d(TAG, "Open Successfully : " + executor);
    }

    // Execute task on current thread or executor
    public static void execute(boolean onCurrentThread, Runnable command) {
        // Inline commands run on the caller even when no pool exists.
        if (!onCurrentThread) {
            if (executor != null) {
                executor.execute(command);
            } else {
                MPaasLogger.w(TAG, "Executor is dead");
            }
        } else {
            command.run();
        }
    }

    // Check if the executor pool is idle
    public static boolean isEmpty(boolean forceEmpty) {
        if (!forceEmpty) {
            if (executor != null) {
                // getActiveCount counts threads currently executing a task.
                boolean result = executor.getActiveCount() == 0;
                MPaasLogger.w(TAG, "64: Executor is empty: " + result);
                return result;
            } else {
                MPaasLogger.w(TAG, "66: Executor is empty: false");
                return false;
            }
        } else {
            MPaasLogger.w(TAG, "70: Executor is empty: true");
            return true;
        }
    }

    // Close/Shutdown executor pool
    public static void close() {
        if (executor != null && !executor.isShutdown()) {
            try {
                // shutdownNow interrupts running tasks and drops queued ones; clearing the field
                // afterwards lets a later open build a new pool.
                executor.shutdownNow();
                MPaasLogger.d(TAG, "Shutdown Successfully : " + executor);
                executor = null;
            } catch (Exception e) {
                MPaasLogger.e(TAG, "Shutdown executor failed");
            }
        }
    }

    // Access to worker thread ID
    public static synchronized long getTid() {
        return sTid;
    }

}
