/*
 * Answers the "appVersion" action with the app's version name under the key "app_version" and
 * returns false for any other action, leaving it unhandled by this plugin.
 */
package com.milavan.android.dynamic.h5.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import com.milavan.tmsx.middleware.utils.AppUtil;

// 查询应用信息，目前只查询了版本
public class ApplicationInfoPlugin extends WVApiPlugin {
    @Override
    protected boolean execute(String action, String params, WVCallBackContext callback) {
        // 关于版本信息
        if ("appVersion".equals(action)) {
            String appVersion = AppUtil.getVersionName(mContext);
            WVResult result = new WVResult("HY_SUCCESS");
            result.addData("app_version", appVersion);
            callback.success(result);
            // The callback has already been called synchronously, so true here only marks the
            // action as handled.
            return true;
        }

        return false;
    }
}
