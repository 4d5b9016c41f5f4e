// Stand-in for the Weex SDK (a renderer, not rebuilt here): makes the performance monitor of
// each instance.
package com.taobao.weex.performance;

public interface IApmGenerator {
    IWXApmMonitorAdapter generateApmInstance(String instanceId);
}
