/*
 * Runs the login step: doWork registers a receiver for the login success and fail broadcasts, then
 * starts the login. The receiver unregisters itself on the first matching broadcast, records the
 * outcome and tries to report it. A result is reported only when the step is done and not paused;
 * otherwise it waits for the next onResume. Reporting first installs a RouterState as the
 * context's current step and then calls onWorkDone, so the context can start the next step
 * directly.
 */
package com.milavan.lantun.android.module.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milavan.lantun.android.LanTunApplication;
import com.milavan.tmsx.middleware.component.account.UserManager;
import com.milavan.tmsx.middleware.utils.LogUtil;

class LoginState extends BaseState {
    private final String TAG = "LoginState";
    static final String RESULT_LOGIN_SUCCESS = "result_login_success";
    static final String RESULT_LOGIN_FAIL = "result_login_fail";
    /**
     * Error text taken from the fail broadcast's extra and passed as data with the fail result; it
     * is cleared on success.
     */
    private String mErrorMessage;

    private MyBroadcastReceiver mMyBroadcastReceiver;

    LoginState(IContext context) {
        super(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Delivers a result that arrived while the step was paused.
        notifyResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopReceiver();
    }

    @Override
    public void doWork() {
        super.doWork();

        LogUtil.i(TAG, "doWork");

        // The receiver is registered before the login call, so it is already listening when login
        // begins.
        startReceiver();

        UserManager.getInstance().login();
    }

    private void startReceiver() {
        LogUtil.i(TAG, "startReceiver");

        if (mMyBroadcastReceiver == null) {
            mMyBroadcastReceiver = new MyBroadcastReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_login_success");
        filter.addAction("action_login_fail");

        LanTunApplication.getInstance().registerReceiver(mMyBroadcastReceiver, filter);
    }

    private void stopReceiver() {
        LogUtil.i(TAG, "stopReceiver");

        if (mMyBroadcastReceiver != null) {
            LanTunApplication.getInstance().unregisterReceiver(mMyBroadcastReceiver);
            mMyBroadcastReceiver = null;
        }
    }

    private void notifyResult() {
        LogUtil.i(TAG, "notifyResult, isPause = " + isPause() + ", workState = " + getWorkState());

        if (isWorkDone() && !isPause()) {
            LogUtil.i(TAG, "notifyResult, start");

            if (mContext != null) {
                // The next step is set before onWorkDone for both outcomes, so a context that
                // calls doWork on its current step from that callback starts the router step.
                mContext.setState(new RouterState(mContext));

                if (WORK_STATE_SUCCESS == getWorkState()) {
                    mContext.onWorkDone(RESULT_LOGIN_SUCCESS, null);
                } else {
                    mContext.onWorkDone(RESULT_LOGIN_FAIL, mErrorMessage);
                }

            }

            // Back to idle, so a later onResume does not report the same result again.
            setWorkState(WORK_STATE_IDLE);
            LogUtil.i(TAG, "notifyResult, end");
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "onReceive, action = " + intent.getAction());

            if ("action_login_success".equals(intent.getAction())) {
                LogUtil.i(TAG, "onReceive, login success");
                // Unregistering on the first result means any later login broadcasts are ignored.
                stopReceiver();

                setWorkState(WORK_STATE_SUCCESS);
                mErrorMessage = null;
                notifyResult();
            } else if ("action_login_fail".equals(intent.getAction())) {
                LogUtil.e(TAG, "onReceive, login fail");
                stopReceiver();

                setWorkState(WORK_STATE_FAIL);
                mErrorMessage = intent.getStringExtra("key_login_error_msg");
                notifyResult();
            }
        }
    }
}
