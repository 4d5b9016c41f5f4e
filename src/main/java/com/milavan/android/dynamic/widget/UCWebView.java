/*
 * Wraps the WV UC web view so that it reports page loading and titles to a Callback, and hands
 * links and downloads it does not load itself to other apps. initView must be called to set the
 * callback, register with the WVEventService singleton, append GlobalHolder's user agent and
 * install the web, chrome and download clients. Page start and finish are learned both from load
 * progress and from service events. mPageStatus makes each change of state reach the callback
 * once, whichever path reports it first. destroy and coreDestroy remove the listener from the
 * service.
 */
package com.milavan.android.dynamic.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.service.WVEventService;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.uc.webview.export.DownloadListener;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

public class UCWebView extends WVUCWebView implements WVEventListener {

    private static final String TAG = "UCWebView";

    /**
     * A page title equal to this, ignoring case, is passed to the callback as an empty string.
     */
    private static final String TITLE_EMPTY = "empty";

    /**
     * Load states kept in mPageStatus; the callbacks fire only when this value changes.
     */
    public static final int PAGE_NOT_START = 1;
    public static final int PAGE_LOADING = 2;
    public static final int PAGE_FINISHED = 3;

    private int mPageStatus = PAGE_NOT_START;
    private Callback mCallback;

    public UCWebView(Context context) {
        super(context);
    }

    public UCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UCWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UCWebView(Context context, boolean privateBrowsing) {
        super(context, privateBrowsing);
    }

    /**
     * Call this once per view. Every call registers this view with the service again and appends
     * the extra user agent to the current string again.
     */
    public void initView(Callback callback) {
        LogUtil.d(TAG, "initView");

        mCallback = callback;

        WVEventService.getInstance().addEventListener(this);
        setUserAgentString(getUserAgentString() + " " + GlobalHolder.getUserAgent());
        setWebViewClient(new WVUCWebViewClient(getContext()){

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The base client decides first. If it does not handle the URL, anything not
                // starting with "http" (which also covers https) is sent to the system as an
                // ACTION_VIEW intent and kept out of the web view. If no app can open it, the
                // error is logged and returning false lets the web view try to load it.
                boolean result = super.shouldOverrideUrlLoading(webView, url);
                if (result) {
                    return result;
                }
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Starting an activity from a context that is not an activity requires
                        // NEW_TASK; with the flag set, the call works whatever context the view
                        // holds.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "shouldOverrideUrlLoading url: " + url);
                    }
                }
                return false;
            }
        });
        setWebChromeClient(new WVUCWebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                LogUtil.d(TAG, "onProgressChanged progress: " + progress);
                // Progress 100 marks the page finished, and any value from 1 to 99 marks it
                // loading; 0 changes nothing. Repeated values such as 30, 60 and 90 give a single
                // onPageStart, because the callback fires only on a change of state.
                if (100 == progress) {
                    if (PAGE_FINISHED != mPageStatus) {
                        mPageStatus = PAGE_FINISHED;
                        if (null != mCallback) {
                            mCallback.onPageFinished();
                        }
                    }
                } else if(progress > 0) {
                    if (PAGE_LOADING != mPageStatus) {
                        mPageStatus = PAGE_LOADING;
                        if (null != mCallback) {
                            mCallback.onPageStart();
                        }
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                LogUtil.d(TAG, "onReceivedTitle title: " + title);
                // Only the literal placeholder is blanked; any other title, null included, reaches
                // the callback unchanged.
                if(TITLE_EMPTY.equalsIgnoreCase(title)){
                    title = "";
                }
                if(null != mCallback){
                    mCallback.onGetTitle(title);
                }
            }

        });
        // The view does not save downloads itself; the listener below passes them on to other
        // apps.
        setSupportDownload(true);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                LogUtil.d(TAG, "onDownloadStart url: " + url
                    + ", userAgent: " + userAgent
                    + ", contentDisposition: " + contentDisposition
                    + ", mimeType: " + mimeType
                    + ", contentLength: " + contentLength);

                // Empty URLs are ignored; any other download URL is opened by the system viewer,
                // as a new task like the schemes above. If no app accepts it, the error is logged.
                if (!TextUtils.isEmpty(url)) {
                    LogUtil.d(TAG, "onDownloadStart process");
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "onDownloadStart url: " + url);
                    }
                }
            }
        });
    }

    @Override
    public WVEventResult onEvent(int type, WVEventContext wvEventContext, Object... objects) {
        // 3005: H5 to native event, 1001: page started, 1002: page finished. The service sends
        // every view's page events to every listener, so only this view's own pages count.
        if (type == 3005) {
            LogUtil.d(TAG, "onEvent H5TONATIVE_EVENT");
            if (objects[0] instanceof String) {
                String message = (String) objects[0];
            }
        } else if (type == 1001 && wvEventContext.webView == this) {
            LogUtil.d(TAG, "onEvent PAGE_Started");
            if (PAGE_LOADING != mPageStatus) {
                mPageStatus = PAGE_LOADING;
                if (null != mCallback) {
                    mCallback.onPageStart();
                }
            }
        } else if (type == 1002 && wvEventContext.webView == this) {
            LogUtil.d(TAG, "onEvent PAGE_Finished");
            if (PAGE_FINISHED != mPageStatus) {
                mPageStatus = PAGE_FINISHED;
                if (null != mCallback) {
                    mCallback.onPageFinished();
                }
            }
        }
        // Always returns null, whatever the event type.
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Both teardown paths unregister after the base teardown, so the service stops sending
        // events to a destroyed view.
        WVEventService.getInstance().removeEventListener(this);
    }

    @Override
    public void coreDestroy() {
        super.coreDestroy();
        WVEventService.getInstance().removeEventListener(this);
    }

    /**
     * onPageStart and onPageFinished fire on each change of load state. onGetTitle gets every
     * title, with the placeholder blanked.
     */
    public interface Callback {
        void onGetTitle(String title);
        void onPageStart();
        void onPageFinished();
    }

}
