/*
 * Stand-in for WindVane's UC chrome client (Alibaba's hybrid H5 container). Android's calls are
 * handed to the UC forms that subclasses override.
 */
package android.taobao.windvane.extra.uc;

import com.uc.webview.export.WebView;

public class WVUCWebChromeClient extends android.webkit.WebChromeClient {

    public void onProgressChanged(WebView webView, int progress) {
    }

    public void onReceivedTitle(WebView webView, String title) {
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int progress) {
        if (view instanceof WebView) {
            onProgressChanged((WebView) view, progress);
        }
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        if (view instanceof WebView) {
            onReceivedTitle((WebView) view, title);
        }
    }
}
