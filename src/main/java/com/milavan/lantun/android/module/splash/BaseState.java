/*
 * Shared base for the splash steps: it holds the owning context, a paused flag set by onPause and
 * cleared by onResume, and a work state. The work state goes from idle to working on doWork, and
 * later to success or fail. Subclasses use isPause and isWorkDone to decide when a finished result
 * may be handed to the context.
 */
package com.milavan.lantun.android.module.splash;

import android.support.annotation.CallSuper;

import com.milavan.tmsx.middleware.utils.LogUtil;

abstract class BaseState implements IState {
    private final String TAG = "BaseState";
    /**
     * Work-state codes; only the success and fail values count as done in isWorkDone.
     */
    protected final int WORK_STATE_IDLE = 1;
    protected final int WORK_STATE_WORKING = 2;
    protected final int WORK_STATE_SUCCESS = 3;
    protected final int WORK_STATE_FAIL = 4;
    protected IContext mContext;
    private boolean mbPause;
    private int mWorkState;

    BaseState(IContext context) {

        this.mContext = context;
        this.mbPause = false;
        setWorkState(WORK_STATE_IDLE);
    }

    @CallSuper
    @Override
    public void onResume() {
        LogUtil.i(TAG, "onResume");
        mbPause = false;
    }

    @CallSuper
    @Override
    public void onPause() {
        LogUtil.i(TAG, "onPause");
        mbPause = true;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Clearing the context lets subclasses skip callbacks that arrive after destruction, since
        // they check it for null before reporting.
        mContext = null;
    }

    @CallSuper
    @Override
    public void doWork() {
        LogUtil.i(TAG, "doWork");
        setWorkState(WORK_STATE_WORKING);
    }

    protected boolean isPause() {
        return mbPause;
    }

    protected int getWorkState() {
        return mWorkState;
    }

    protected void setWorkState(int workState) {
        LogUtil.i(TAG, "setWorkState, workState = " + workState);
        this.mWorkState = workState;
    }

    protected boolean isWorkDone() {
        return WORK_STATE_SUCCESS == mWorkState || WORK_STATE_FAIL == mWorkState;
    }
}
