/*
 * Stand-in for the update library's common logger interface.
 */
package com.alibaba.android.common;

public interface ILogger {

    void logd(String tag, String msg);

    void logi(String tag, String msg);

    void logw(String tag, String msg);

    void loge(String tag, String msg);

    void loge(String tag, String msg, Exception e);
}
