/*
 * Stand-in for WindVane's web view interface (Alibaba's hybrid H5 container): what plugins, embed
 * views and events need from the web view that hosts them.
 */
package android.taobao.windvane.webview;

import android.content.Context;

public interface IWVWebView {

    Context getContext();

    /** Runs the script in the page, on the main thread, from any thread. */
    void evaluateJavascript(String script);
}
