/*
 * Stand-in for WindVane's UC web view client (Alibaba's hybrid H5 container). Android's client
 * calls are handed to the UC forms that subclasses override; page start and finish are posted to
 * WVEventService.
 */
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.webview.IWVWebView;

import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

public class WVUCWebViewClient extends android.webkit.WebViewClient {

    /** WVEventService event types. */
    private static final int EVENT_PAGE_STARTED = 1001;
    private static final int EVENT_PAGE_FINISHED = 1002;

    protected Context mContext;

    public WVUCWebViewClient(Context context) {
        mContext = context;
    }

    /** True when the container handled the URL itself; the stand-in leaves every URL. */
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    /** A response for the URL from the container, or null to load it from the network. */
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return view instanceof WebView && shouldOverrideUrlLoading((WebView) view, url);
    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        return view instanceof WebView ? shouldInterceptRequest((WebView) view, url) : null;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        postEvent(EVENT_PAGE_STARTED, view, url);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);
        postEvent(EVENT_PAGE_FINISHED, view, url);
    }

    private void postEvent(int type, android.webkit.WebView view, String url) {
        IWVWebView webView = view instanceof IWVWebView ? (IWVWebView) view : null;
        WVEventService.getInstance().onEvent(type, new WVEventContext(webView, url));
    }
}
