/*
 * Stand-in for WindVane's event context (Alibaba's hybrid H5 container): the web view and URL an
 * event comes from.
 */
package android.taobao.windvane.service;

import android.taobao.windvane.webview.IWVWebView;

public class WVEventContext {
    public IWVWebView webView;
    public String url;

    public WVEventContext(IWVWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }
}
