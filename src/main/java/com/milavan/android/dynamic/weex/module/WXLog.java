/*
 * Forwards script log calls to LogUtil at the matching level (verbose, debug, info, warn, error),
 * with the script choosing both the tag and the message.
 */
package com.milavan.android.dynamic.weex.module;

import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXLog extends WXModule {
    @JSMethod
    public void verbose(String tag, String msg) {
        LogUtil.v(tag, msg);
    }

    @JSMethod
    public void debug(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    @JSMethod
    public void info(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    @JSMethod
    public void warn(String tag, String msg) {
        LogUtil.w(tag, msg);
    }

    @JSMethod
    public void error(String tag, String msg) {
        LogUtil.e(tag, msg);
    }
}
