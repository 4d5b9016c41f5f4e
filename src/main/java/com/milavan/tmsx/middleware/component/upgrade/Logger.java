/*
 * Adapts the update library's ILogger interface to LogUtil. Tag, message and exception pass
 * through unchanged at the same level, so library logs go to the app's own logging.
 */
package com.milavan.tmsx.middleware.component.upgrade;

import com.alibaba.android.common.ILogger;
import com.milavan.tmsx.middleware.utils.LogUtil;

/**
 * 升级组件注册使用的Log
 */
public class Logger implements ILogger {

    @Override
    public void logd(String TAG, String msg) {
        LogUtil.d(TAG, msg);
    }

    @Override
    public void logi(String TAG, String msg) {
        LogUtil.i(TAG, msg);
    }

    @Override
    public void logw(String TAG, String msg) {
        LogUtil.w(TAG, msg);
    }

    @Override
    public void loge(String TAG, String msg) {
        LogUtil.e(TAG, msg);
    }

    @Override
    public void loge(String TAG, String msg, Exception e) {
        LogUtil.e(TAG, msg, e);
    }
}
