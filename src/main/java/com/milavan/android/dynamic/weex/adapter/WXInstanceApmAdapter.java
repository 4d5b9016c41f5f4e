/*
 * onStart records the instance id and the wall-clock start time, and onStage and onEnd log against
 * them, so each adapter object follows one instance and onStart must come first.
 */
package com.milavan.android.dynamic.weex.adapter;

import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.performance.IWXApmMonitorAdapter;

/**
 * Logs the stages of one Weex instance, with the time since its start.
 */
public class WXInstanceApmAdapter implements IWXApmMonitorAdapter {
    private static final String TAG = "WXInstanceApmAdapter";

    private String mInstanceId;
    private long mStartTime;

    @Override
    public void onStart(String instanceId) {
        mInstanceId = instanceId;
        mStartTime = System.currentTimeMillis();
        LogUtil.d(TAG, "onStart, instanceId: " + instanceId);
    }

    @Override
    public void onStage(String name, long timestamp) {
        // The cost takes the stage timestamp as milliseconds on the same clock as
        // System.currentTimeMillis: a start of 1000 and a stage at 1250 logs 250.
        LogUtil.d(TAG, "onStage, instanceId: " + mInstanceId + ", stage: " + name + ", cost: " + (timestamp - mStartTime));
    }

    @Override
    public void onEnd() {
        LogUtil.d(TAG, "onEnd, instanceId: " + mInstanceId + ", cost: " + (System.currentTimeMillis() - mStartTime));
    }
}
