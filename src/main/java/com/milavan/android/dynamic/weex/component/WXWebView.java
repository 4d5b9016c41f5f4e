/*
 * Embeds a UCWebView in a Weex page. The view calls back into this component on page events, which
 * go to JS as "pagestart" and "pagefinish", the latter with canGoBack. The "src" prop loads a URL,
 * and goBack navigates back. On activity destroy the view is detached, its core destroyed and the
 * reference cleared, after which setSrc and goBack do nothing.
 */
package com.milavan.android.dynamic.weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.milavan.android.dynamic.widget.UCWebView;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class WXWebView extends WXComponent<UCWebView> implements UCWebView.Callback {

    private final static String TAG = "WXWebView";

    private UCWebView mUCWebView;

    public WXWebView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, 0, basicComponentData);
    }

    public WXWebView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected UCWebView initComponentHostView(@NonNull Context context) {
        LogUtil.i(TAG, "initComponentHostView");
        mUCWebView = new UCWebView(context);
        // Passing this component registers it as the view's Callback for page start, finish and
        // title.
        mUCWebView.initView(this);
        LogUtil.d(TAG, "initComponentHostView userAgentStirng: " + mUCWebView.getUserAgentString());
        return mUCWebView;
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        // An empty src, or one set before the view exists, loads nothing and is not kept for
        // later.
        if (mUCWebView == null || TextUtils.isEmpty(src)) {
            return;
        }
        mUCWebView.loadUrl(src);
    }

    @JSMethod
    public void goBack() {
        LogUtil.i(TAG, "goBack");
        if (mUCWebView != null) {
            mUCWebView.back();
        }
    }

    @Override
    public void onActivityDestroy() {
        LogUtil.i(TAG, "onActivityDestroy");
        if (mUCWebView != null) {
            ViewGroup parent = (ViewGroup) mUCWebView.getParent();
            // The view is taken out of its parent before coreDestroy, so the layout no longer
            // holds the destroyed view.
            parent.removeView(mUCWebView);
            mUCWebView.coreDestroy();
            // Clearing the field turns the later null checks in setSrc and goBack into no-ops.
            mUCWebView = null;
        }
    }

    @Override
    public void onPageStart() {
        LogUtil.i(TAG, "onPageStart");
        fireEvent("pagestart");
    }

    @Override
    public void onPageFinished() {
        LogUtil.i(TAG, "onPageFinished");
        Map<String, Object> data = new HashMap<>();
        // canGoBack is sent with each finished page, so JS can decide whether to offer a back
        // action.
        data.put("canGoBack", mUCWebView.canGoBack());
        fireEvent("pagefinish", data);
    }

    @Override
    public void onGetTitle(String title) {
        // The page title is only logged and not sent to JS.
        LogUtil.i(TAG, "onGetTitle, title: " + title);
    }
}
