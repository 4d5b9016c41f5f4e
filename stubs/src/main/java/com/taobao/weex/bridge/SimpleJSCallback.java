// Stand-in for the Weex SDK (a renderer, not rebuilt here): the callback the bridge makes from a
// script's callback id; answers go to the instance's bridge listener.
package com.taobao.weex.bridge;

import com.taobao.weex.WXSDKManager;

public class SimpleJSCallback implements JSCallback {
    private final String mInstanceId;
    private final String mCallbackId;

    public SimpleJSCallback(String instanceId, String callbackId) {
        mInstanceId = instanceId;
        mCallbackId = callbackId;
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    @Override
    public void invoke(Object data) {
        WXSDKManager.getInstance().callback(mInstanceId, mCallbackId, data, false);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        WXSDKManager.getInstance().callback(mInstanceId, mCallbackId, data, true);
    }
}
