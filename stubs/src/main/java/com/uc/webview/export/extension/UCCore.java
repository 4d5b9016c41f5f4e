/*
 * Stand-in for the UC WebView core settings (UC's WebView kernel). The stand-in's web views are
 * Android's own WebView, and no setting is kept.
 */
package com.uc.webview.export.extension;

public class UCCore {
    public static void setPrintLog(boolean printLog) {
        // the stand-in needs no such setting
    }
}
