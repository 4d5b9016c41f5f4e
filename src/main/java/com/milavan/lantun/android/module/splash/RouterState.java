/*
 * Waits up to three seconds for the router to finish initializing. If it is already initialized,
 * doWork succeeds at once. Otherwise it registers an init callback and posts a delayed message on
 * the main looper. Whichever fires first cancels the other, sets the work state and reports
 * through onWorkDone; while paused, the report is held until onResume.
 */
package com.milavan.lantun.android.module.splash;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milavan.android.dynamic.RouterManager;
import com.milavan.tmsx.middleware.utils.LogUtil;

class RouterState extends BaseState {
    private final String TAG = "RouterState";
    static final String RESULT_ROUTER_INIT_SUCCESS = "result_router_init_success";
    static final String RESULT_ROUTER_INIT_FAIL = "result_router_init_fail";
    /**
     * Timeout in milliseconds before the delayed message fires.
     */
    private static final long MAX_WAITING_DURATION = 3000;
    private static final int MSG_DONOT_WAITING = 1000;
    private Handler mMainHandler;

    private RouterManager.InitCallback mInitCallback = new RouterManager.InitCallback() {
        @Override
        public void onInitDone() {
            LogUtil.d(TAG, "checkWeexVersion, onInitDone");

            // Init finished first: drop the pending timeout and the callback so that no second
            // result is produced.
            mMainHandler.removeMessages(MSG_DONOT_WAITING);
            RouterManager.getInstance().setInitCallback(null);

            setWorkState(WORK_STATE_SUCCESS);
            notifyResult();
        }
    };

    RouterState(IContext context) {
        super(context);
        // Bound to the main looper, so the timeout message is handled on the main thread whatever
        // thread builds this step.
        mMainHandler = new MyHandler(Looper.getMainLooper());
    }

    @Override
    public void onResume() {
        super.onResume();

        notifyResult();
    }

    @Override
    public void doWork() {
        super.doWork();

        LogUtil.d(TAG, "doWork");

        if (RouterManager.getInstance().isInit()) {
            LogUtil.d(TAG, "doWork, init done");
            setWorkState(WORK_STATE_SUCCESS);
            notifyResult();
        } else {
            LogUtil.d(TAG, "doWork, waiting init");

            RouterManager.getInstance().setInitCallback(mInitCallback);
            mMainHandler.sendEmptyMessageDelayed(MSG_DONOT_WAITING, MAX_WAITING_DURATION);
        }
    }

    private void notifyResult() {
        LogUtil.d(TAG, "notifyResult, isPause = " + isPause() + ", workState = " + getWorkState());

        if (isWorkDone() && !isPause()) {
            LogUtil.i(TAG, "notifyResult, start");

            if (mContext != null) {
                if (WORK_STATE_SUCCESS == getWorkState()) {
                    mContext.onWorkDone(RESULT_ROUTER_INIT_SUCCESS, null);
                } else {
                    mContext.onWorkDone(RESULT_ROUTER_INIT_FAIL, "路由初始化失败");
                }

            }

            // Reset to idle so each result is reported only once.
            setWorkState(WORK_STATE_IDLE);

            LogUtil.i(TAG, "notifyResult, end");
        }
    }

    private class MyHandler extends Handler {

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.w(TAG, "handleMessage don't waiting");

            mMainHandler.removeMessages(MSG_DONOT_WAITING);
            RouterManager.getInstance().setInitCallback(null);

            // On timeout the router is checked once more; if it has finished initializing without
            // the callback having run, the step still succeeds.
            setWorkState(RouterManager.getInstance().isInit() ? WORK_STATE_SUCCESS : WORK_STATE_FAIL);
            notifyResult();
        }
    }
}
