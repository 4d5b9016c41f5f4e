/*
 * initialize stores the application in GlobalHolder, sets the app name and group as custom options
 * and starts the engine. It then registers every module and component and reports the outcome,
 * with the app name and version name, to an optional callback. getResponseMap turns a WXResponse
 * into the map form that a page receives.
 */
package com.milavan.android.dynamic.weex;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.weex.adapter.ApmGenerator;
import com.milavan.android.dynamic.weex.component.WXCameraScanView;
import com.milavan.android.dynamic.weex.component.WXNestedLinearLayout;
import com.milavan.android.dynamic.weex.component.WXNestedScrollList;
import com.milavan.android.dynamic.weex.component.WXScanInput;
import com.milavan.android.dynamic.weex.component.WXSignatureView;
import com.milavan.android.dynamic.weex.component.WXSlideView;
import com.milavan.android.dynamic.weex.component.WXWebView;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.android.dynamic.weex.module.WXAppInfo;
import com.milavan.android.dynamic.weex.module.WXAppUtils;
import com.milavan.android.dynamic.weex.module.WXBarCode;
import com.milavan.android.dynamic.weex.module.WXKeyboardListener;
import com.milavan.android.dynamic.weex.module.WXLog;
import com.milavan.android.dynamic.weex.module.WXLogin;
import com.milavan.android.dynamic.weex.module.WXMtop;
import com.milavan.android.dynamic.weex.module.WXNavi;
import com.milavan.android.dynamic.weex.module.WXNavigator;
import com.milavan.android.dynamic.weex.module.WXPhone;
import com.milavan.android.dynamic.weex.module.WXPhoto;
import com.milavan.android.dynamic.weex.module.WXWidget;
import com.milavan.android.dynamic.weex.module.WXStorage;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import java.util.Map;

/**
 * Prepares the Weex container for the whole process: starts the engine and registers the modules
 * and components of this package under their class names, which the pages call them by.
 */
public class WeexManager {

    private static final String TAG = "WeexManager";

    public interface InitResultCallback {
        /**
         * Called once at the end of initialize; bizCode carries the app name and bizVer the app's
         * version name.
         */
        void onInitOver(boolean isSuccess, String bizCode, String bizVer);
    }

    public static void initialize(Application application, String appName, String group, InitResultCallback callback) {
        LogUtil.i(TAG, "initialize start, appName: " + appName + ", group: " + group);
        // Stored first so that helpers such as BitmapUtil and GetPhotoHelper can reach the
        // application through GlobalHolder.
        GlobalHolder.setApplication(application);
        WXSDKEngine.addCustomOptions("appName", appName);
        WXSDKEngine.addCustomOptions("appGroup", group);
        WXSDKEngine.initialize(application, new InitConfig.Builder()
                .setApmGenerater(new ApmGenerator())
                .build());
        // Success comes from the engine's own flag and is cleared below if any registration fails.
        boolean isSuccess = WXSDKEngine.isInitialized();
        try {
            // Pages ask for modules by these literal strings, so renaming a class does not change
            // the name a page must use.
            WXSDKEngine.registerModule("WXLog", WXLog.class);
            WXSDKEngine.registerModule("WXStorage", WXStorage.class);
            WXSDKEngine.registerModule("WXBarCode", WXBarCode.class);
            WXSDKEngine.registerModule("WXNavi", WXNavi.class);
            WXSDKEngine.registerModule("WXAppInfo", WXAppInfo.class);
            WXSDKEngine.registerModule("WXAppUtils", WXAppUtils.class);
            WXSDKEngine.registerModule("WXMtop", WXMtop.class);
            WXSDKEngine.registerModule("WXNavigator", WXNavigator.class);
            WXSDKEngine.registerModule("WXKeyboardListener", WXKeyboardListener.class);
            WXSDKEngine.registerModule("WXLogin", WXLogin.class);
            WXSDKEngine.registerModule("WXPhone", WXPhone.class);
            WXSDKEngine.registerModule("WXPhoto", WXPhoto.class);
            WXSDKEngine.registerModule("WXWidget", WXWidget.class);

            // The string is the tag a page uses to place the component.
            WXSDKEngine.registerComponent("WXWebView", WXWebView.class);
            WXSDKEngine.registerComponent("WXSignatureView", WXSignatureView.class);
            WXSDKEngine.registerComponent("WXScanInput", WXScanInput.class);
            WXSDKEngine.registerComponent("WXNestedLinearLayout", WXNestedLinearLayout.class);
            WXSDKEngine.registerComponent("WXNestedScrollList", WXNestedScrollList.class);
            WXSDKEngine.registerComponent("WXSlideView", WXSlideView.class);
            WXSDKEngine.registerComponent("WXCameraScanView", WXCameraScanView.class);
        } catch (WXException e) {
            LogUtil.e(TAG, "initialize, register fail", e);
            // All registrations share one try, so a failure skips the rest of the list and marks
            // initialization failed even when the engine started.
            isSuccess = false;
        }
        LogUtil.i(TAG, "initialize end, success: " + isSuccess);
        if (callback != null) {
            // Runs synchronously before initialize returns, so the caller can act on the result at
            // once.
            callback.onInitOver(isSuccess, appName, AppUtil.getVersionName(application));
        }
    }

    /**
     * The response as the page sees it: a map of its fields, with the data's own fields as a map.
     */
    public static Map<String, Object> getResponseMap(WXResponse response) {
        // JSON.toJSON builds a JSONObject from a bean's getters, and JSONObject implements
        // Map<String, Object>, so the cast matches the return type.
        return (JSONObject) JSON.toJSON(response);
    }
}
