/*
 * Stand-in for WindVane's UC web view (Alibaba's hybrid H5 container): Android's WebView with the
 * JS bridge (WVJsBridge, named "__windvane__" in the page) and the embed views it created.
 */
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.embed.BaseEmbedView;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.webview.IWVWebView;
import android.util.AttributeSet;

import com.uc.webview.export.WebView;

public class WVUCWebView extends WebView implements IWVWebView {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WVJsBridge mBridge;

    public WVUCWebView(Context context) {
        super(context);
        init();
    }

    public WVUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WVUCWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** The stand-in has no private browsing mode; the flag is ignored. */
    public WVUCWebView(Context context, boolean privateBrowsing) {
        super(context);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        mBridge = new WVJsBridge(this);
        addJavascriptInterface(mBridge, WVJsBridge.JS_NAME);
    }

    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        getSettings().setUserAgentString(userAgent);
    }

    /** Downloads always reach the download listener here. */
    public void setSupportDownload(boolean support) {
    }

    /** Goes back in the page history; false when there is none. */
    public boolean back() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void evaluateJavascript(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BaseEmbedView embedView : mBridge.getEmbedViews()) {
            embedView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BaseEmbedView embedView : mBridge.getEmbedViews()) {
            embedView.onPause();
        }
    }

    /** No stand-in plugin waits for an activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void destroy() {
        destroyWithEmbedViews();
    }

    /** Destroys the kernel's web view, as destroy does (without running a subclass's destroy). */
    public void coreDestroy() {
        destroyWithEmbedViews();
    }

    private void destroyWithEmbedViews() {
        mBridge.destroyEmbedViews();
        super.destroy();
    }
}
