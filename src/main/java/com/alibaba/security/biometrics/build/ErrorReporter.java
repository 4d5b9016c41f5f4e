package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.util.LogUtil;

/**
 * Reports errors caught in the widgets to the log.
 */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable e) {
        LogUtil.error("ErrorReporter", e);
    }
}
