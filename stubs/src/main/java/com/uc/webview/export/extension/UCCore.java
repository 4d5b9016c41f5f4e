/*
 * Stand-in for the UC WebView core settings (UC's WebView kernel). The stand-in's web views are
 * Android's own WebView; only the log switch is kept.
 */
package com.uc.webview.export.extension;

public class UCCore {
    private static boolean sPrintLog;

    public static void setPrintLog(boolean printLog) {
        sPrintLog = printLog;
    }
}
