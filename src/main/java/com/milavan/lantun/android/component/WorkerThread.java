/*
 * Runs tasks on one shared background HandlerThread. The singleton starts that thread on the first
 * getInstance, and both postRunnable overloads queue onto its Looper. Tasks therefore run one at a
 * time in posting order, and delayed ones run once due. The thread is never quit.
 */
package com.milavan.lantun.android.component;

import android.os.Handler;
import android.os.HandlerThread;

import com.milavan.tmsx.middleware.utils.LogUtil;

/**
 * 工作线程
 */
public class WorkerThread {

    private static final String TAG = "WorkerThread";

    private HandlerThread mWorkerThread = null;
    private Handler mWorkerHandler = null;

    public static WorkerThread getInstance() {
        return SingletonHolder.instance;
    }

    private WorkerThread() {
        // 创建工作线程
        mWorkerThread = new HandlerThread("WorkerThread");
        mWorkerThread.start();
        // getLooper waits until the started thread has prepared its Looper, so the Handler must be
        // built after start.
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
        LogUtil.i(TAG, "WorkerThread create, tid: " + mWorkerThread.getId());
    }

    /**
     * 异步执行
     *
     * @param runnable 任务
     */
    public void postRunnable(Runnable runnable) {
        mWorkerHandler.post(runnable);
    }

    /**
     * 延时异步执行
     *
     * @param runnable    任务
     * @param delayMillis 时延
     */
    public void postRunnable(Runnable runnable, long delayMillis) {
        mWorkerHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 单例
     */
    private static final class SingletonHolder {
        /**
         * Holder-class initialization makes creation lazy and runs it once, even if several
         * threads call getInstance.
         */
        private static WorkerThread instance = new WorkerThread();
    }
}
