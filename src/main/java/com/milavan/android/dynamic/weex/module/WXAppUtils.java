/*
 * Gives scripts read access to app facts: app name, native version, the Weex bundle version for a
 * biz code, debug mode and the current stage. Each getter wraps its value in a successful
 * WXResponse and invokes the callback on the spot. exitApp takes no callback and hands off to
 * AppUtil.killProcess.
 */
package com.milavan.android.dynamic.weex.module;

import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.RouterManager;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXAppUtils extends WXModule {
    private final String TAG = "WXAppUtils";

    @JSMethod
    public void getAppName(JSCallback callback) {
        WXResponse<String> response = new WXResponse<>(true);
        response.data = AppUtil.getAppName();
        callback.invoke(response);
    }

    @JSMethod
    public void getNativeVersion(JSCallback callback) {
        WXResponse<String> response = new WXResponse<>(true);
        String version = AppUtil.getVersionName(GlobalHolder.getApplication());
        // Logged along with the value so the version seen by scripts can be checked in the log.
        LogUtil.d(TAG, "getNativeVersion, version: " + version);
        response.data = version;
        callback.invoke(response);
    }

    @JSMethod
    public void getWeexVersion(String bizCode, JSCallback callback) {
        WXResponse<String> response = new WXResponse<>(true);
        // The version is looked up per business code in RouterManager; the code is passed through
        // unchanged, even when null.
        String version = RouterManager.getInstance().getWeexVersion(bizCode);
        LogUtil.d(TAG, "getWeexVersion, bizCode: " + bizCode + ", weexVersion: " + version);
        response.data = version;
        callback.invoke(response);
    }

    @JSMethod
    public void getDebugMode(JSCallback callback) {
        WXResponse<Boolean> response = new WXResponse<>(true);
        response.data = AppUtil.isDebugMode();
        callback.invoke(response);
    }

    @JSMethod
    public void getEnv(JSCallback callback) {
        WXResponse<String> response = new WXResponse<>(true);
        // Sends the enum constant's name, so scripts receive the stage as its constant name
        // string.
        response.data = StageUtil.getStage().name();
        callback.invoke(response);
    }

    @JSMethod
    public void exitApp() {
        AppUtil.killProcess();
    }
}
