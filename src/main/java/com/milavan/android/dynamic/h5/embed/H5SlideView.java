/*
 * Embeds a slide control in a WindVane page, with its initial text and enabled state taken from
 * the embed params. Each finished slide posts an "eventSlide" event to JavaScript carrying
 * {"result": true} or {"result": false}, and the "reset" action returns the control to its start.
 */
package com.milavan.android.dynamic.h5.embed;

import android.content.Context;
import android.taobao.windvane.embed.BaseEmbedView;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.standardmodal.WVStandardEventCenter;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milavan.android.dynamic.widget.SlideView;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.Map;

public class H5SlideView extends BaseEmbedView {

    private static final String TAG = "H5SlideView";

    public static final String TYPE = "slideView";

    private static final String EVENT_SLIDE = "eventSlide";

    @Override
    protected View generateView(Context context) {
        LogUtil.d(TAG, "generateView，" + " params: " + JSON.toJSONString(params));

        SlideView slideView = new SlideView(context);

        Map viewParams = params.mObjectParam;
        if (viewParams != null && !viewParams.isEmpty()) {
            initView(slideView, viewParams);
        }
        // The listener is attached whether or not any params were given.
        setListener(slideView);

        return slideView;
    }

    private void initView(SlideView slideView, Map<String, String> params) {
        LogUtil.d(TAG, "initView，" + " params: " + JSON.toJSONString(params));

        if (params.containsKey("text")) {
            String text = params.get("text");
            slideView.setText(text);
        }
        if (params.containsKey("enable")) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
            // value, including an empty one, disables the control.
            boolean enable = Boolean.parseBoolean(params.get("enable"));
            slideView.setEnabled(enable);
        }
    }

    private void setListener(SlideView slideView) {
        slideView.setSlideListener(new SlideView.SlideListener() {
            @Override
            public void onSlide(boolean success) {
                JSONObject result = new JSONObject();
                result.put("result", success);
                WVStandardEventCenter.postNotificationToJS(webView, EVENT_SLIDE, result.toJSONString());
            }
        });
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        LogUtil.d(TAG, "execute, action: " + action + ", params: " + params);

        if ("reset".equals(action)) {
            // getView returns the view built by generateView, so the cast holds for this embed.
            SlideView slideView = (SlideView) getView();
            slideView.reset();
            callback.success();
            return true;
        }

        // Every action except "reset" is left unhandled.
        return false;
    }

    @Override
    protected String getViewType() {
        return TYPE;
    }
}
