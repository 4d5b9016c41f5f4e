/*
 * Service proxy registered through ServiceProxyFactory. It returns a new Logger when asked for
 * "common_logger" and null for any other name, and it keeps the application context given at
 * construction.
 */
package com.milavan.tmsx.middleware.component.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.common.ServiceProxyBase;

public class LoggerServiceProxy extends ServiceProxyBase {

    public LoggerServiceProxy(Context applicationContext) {
        super(null);
        setApplicationContext(applicationContext);
    }

    @Override
    protected Object createServiceDelegate(String name) {
        if (TextUtils.equals(name, "common_logger")) {
            return new Logger();
        }
        return null;
    }
}
