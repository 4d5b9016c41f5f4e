// Stand-in for the Weex SDK (a renderer, not rebuilt here): receives the stages of one instance.
package com.taobao.weex.performance;

public interface IWXApmMonitorAdapter {
    void onStart(String instanceId);

    void onStage(String name, long timestamp);

    void onEnd();
}
