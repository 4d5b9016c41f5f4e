/*
 * Gives the Weex SDK its performance monitor: each call returns a new WXInstanceApmAdapter,
 * whatever the instance id.
 */
package com.milavan.android.dynamic.weex.adapter;

import com.taobao.weex.performance.IApmGenerator;
import com.taobao.weex.performance.IWXApmMonitorAdapter;

public class ApmGenerator implements IApmGenerator {
    @Override
    public IWXApmMonitorAdapter generateApmInstance(String instanceId) {
        return new WXInstanceApmAdapter();
    }
}
