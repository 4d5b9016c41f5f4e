/*
 * Page routing for Weex pages hosted in WeexContainerActivity. push resolves a URL to an Intent
 * through RouterManager, as an H5 page or a routed page, applies the option flags and starts it.
 * When the script supplies a usable callback, the page is started for a result and the callback is
 * handed to the activity. pop finishes the current page, optionally returning data under
 * KEY_RESULT_DATA. remove closes pages by URL through PageManager, and refresh reloads the current
 * page. Every method reaches the activity by casting the Weex instance's context to
 * WeexContainerActivity.
 */
package com.milavan.android.dynamic.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.RouterManager;
import com.milavan.android.dynamic.component.page.PageManager;
import com.milavan.android.dynamic.weex.activity.WeexContainerActivity;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.common.WXModule;

import java.io.Serializable;
import java.util.List;

/**
 * 页面路由模块
 */
public class WXNavigator extends WXModule {
    private static final String TAG = "WXNavigator";
    private static final String TYPE_H5 = "h5";

    /**
     * Failures (empty url, no route) invoke the callback at once with success false. When a route
     * resolves, push does not invoke the callback itself; it passes it on to startActivity.
     */
    @JSMethod
    public void push(Options options, JSCallback jsCallback) {
        LogUtil.d(TAG, "push, options: " + JSON.toJSONString(options));
        WeexContainerActivity activity = getActivity();
        String bizcode = options.bizCode;
        String pushUrl = options.url;
        WXResponse jsResponse = new WXResponse(false);
        // With no bizCode from the script, the current page's bizcode is used, so the routed page
        // gets the same business code.
        if (TextUtils.isEmpty(bizcode)) {
            bizcode = activity.getBizcode();
        }
        if (TextUtils.isEmpty(pushUrl)) {
            jsResponse.setMessage("url不能为空");
            if (jsCallback != null) {
                jsCallback.invoke(jsResponse);
            }
            return;
        }
        Intent intent;
        if (TYPE_H5.equals(options.type)) {
            intent = RouterManager.getInstance().openH5(activity, pushUrl);
        } else {
            intent = RouterManager.getInstance().openUrl(activity, pushUrl, bizcode);
        }
        // A null Intent from RouterManager means no route matched the URL. That case and a null
        // activity both end with the "no route found" message.
        if (activity == null || intent == null) {
            jsResponse.setMessage("未找到路由信息");
            if (jsCallback != null) {
                jsCallback.invoke(jsResponse);
            }
            return;
        }
        jsResponse.success = true;
        // NEW_TASK with CLEAR_TASK makes the target the root of its task and clears any activities
        // already in that task.
        if (options.newTask) { //新开任务栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(options, jsCallback, intent);
    }

    private void startActivity(Options options, JSCallback jsCallback, Intent intent) {
        LogUtil.d(TAG, "startActivity");
        WeexContainerActivity activity = getActivity();
        boolean needCallBack = false;
        // A SimpleJSCallback with an empty callback id counts as no callback, so a plain
        // startActivity is used and no result is awaited.
        if (jsCallback instanceof SimpleJSCallback) {
            needCallBack = !TextUtils.isEmpty(((SimpleJSCallback) jsCallback).getCallbackId());
        } else {
            needCallBack = jsCallback != null;
        }
        if (needCallBack) {
            LogUtil.d(TAG, "startActivity, startActivityForResult");
            // The callback is stored on the activity, not invoked, before starting for a result
            // with REQ_CODE_COMMON.
            activity.setNavigatorJSCallback(jsCallback);
            activity.startActivityForResult(intent, WeexContainerActivity.REQ_CODE_COMMON);
        } else {
            LogUtil.d(TAG, "startActivity, startActivity");
            activity.startActivity(intent);
        }
        // finish runs after the new page has been started. overridePendingTransition is called
        // after both, which Android requires for it to take effect on that transition.
        if (options.closeSelf) { //关闭当前页面
            activity.finish();
        }
        if (options.animated) {
            activity.overridePendingTransition(R.anim.slide_in_from_right, 0);
        }
    }

    @JSMethod
    public void pop(Options options) {
        LogUtil.d(TAG, "pop, options: " + JSON.toJSONString(options));
        WeexContainerActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Result data is set only for non-empty text. Otherwise the caller gets whatever result
        // was set earlier, which is RESULT_CANCELED unless something else set one.
        if (options != null && !TextUtils.isEmpty(options.data)) {
            Intent intent = new Intent();
            intent.putExtra(WeexContainerActivity.KEY_RESULT_DATA, options.data);
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish(); //作用等同于返回
        // Exit animation: no enter animation for the page underneath, and this page slides out to
        // the right.
        if (options != null && options.animated) {
            activity.overridePendingTransition(0, R.anim.slide_out_to_right);
        }
    }

    @JSMethod
    public void remove(List<String> list) {
        LogUtil.d(TAG, "remove, list: " + JSON.toJSONString(list));
        // A null or empty list does nothing. Each URL closes every page PageManager removes for
        // that URL, and empty URLs are skipped in finishActivity.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (String url : list) {
            finishActivity(url);
        }
    }

    @JSMethod
    public void refresh() {
        WeexContainerActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.refresh();
    }

    private void finishActivity(String url) {
        LogUtil.d(TAG, "finishActivity, url: " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PageManager.getManager().removeAllActivity(url);
    }

    private WeexContainerActivity getActivity() {
        return (WeexContainerActivity) (mWXSDKInstance.getContext());
    }

    public static class Options implements Serializable {
        public String type; //页面类型，h5表示打开H5页面
        public String url; //目标页面url
        public String bizCode; //业务code码
        public boolean closeSelf; //是否关闭当前页面
        public boolean animated; //是否动画
        public boolean newTask; //是否将业务页面新开一个任务栈
        public String data; // 返回时候给原页面带回的数据
    }
}
