/*
 * Routes log calls to the AliHaAdapter TLog service, passing the caller's tag along with a global
 * tag that is set once. initialize must run before any logging method, because each one calls the
 * service field directly and that field stays null until then. The overloads that take an
 * exception pass only tag, content and exception, without the global tag.
 */
package com.milavan.tmsx.middleware.utils;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.service.tlog.TLogService;

public class LogUtil {

    private static String LOG_TAG;
    private static TLogService sTLogService;

    public static void initialize(String logTag) {
        LOG_TAG = logTag;
        sTLogService = AliHaAdapter.getInstance().tLogService;
        // Debug output is switched on unconditionally, whatever isDebugMode reports.
        sTLogService.OpenDebug(true);
    }

    public static void v(String tag, String content) {
        sTLogService.logv(tag, LOG_TAG, content);
    }

    public static void d(String tag, String content) {
        sTLogService.logd(tag, LOG_TAG, content);
    }

    public static void i(String tag, String content) {
        sTLogService.logi(tag, LOG_TAG, content);
    }

    public static void w(String tag, String content) {
        sTLogService.logw(tag, LOG_TAG, content);
    }

    public static void w(String tag, String content, Exception e) {
        sTLogService.logw(tag, content, e);
    }

    public static void e(String tag, String content) {
        sTLogService.loge(tag, LOG_TAG, content);
    }

    public static void e(String tag, String content, Exception e) {
        sTLogService.loge(tag, content, e);
    }

    private static String getLogTag(String tag) {
        return String.format("%s.%s", tag, LOG_TAG);
    }
}
