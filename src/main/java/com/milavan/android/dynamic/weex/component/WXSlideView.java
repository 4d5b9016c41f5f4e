/*
 * Exposes a SlideView to Weex. The "text" and "enable" props are passed to the view once it
 * exists, and JS can call reset. A slide that reports success fires "onSuccess", while a failed
 * slide fires nothing.
 */
package com.milavan.android.dynamic.weex.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.milavan.android.dynamic.widget.SlideView;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class WXSlideView extends WXComponent<SlideView> {

    private final static String TAG = "WXSlideView";

    public WXSlideView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public WXSlideView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected SlideView initComponentHostView(@NonNull Context context) {
        LogUtil.i(TAG, "initComponentHostView");
        SlideView slideView = new SlideView(context);
        // The slide listener is attached at creation, so every slide from the first one is
        // reported.
        setListener(slideView);
        return slideView;
    }

    /***
     * 话术
     */
    @WXComponentProp(name = "text")
    public void setText(String text) {
        LogUtil.i(TAG, "setText: " + text);
        SlideView slideView = getHostView();
        // Props that arrive before the host view exists are ignored rather than stored.
        if (slideView != null) {
            slideView.setText(text);
        }
    }

    /***
     * 能否执行滑动动作
     */
    @WXComponentProp(name = "enable")
    public void setEnable(boolean enable) {
        LogUtil.i(TAG, "setEnable: " + enable);
        SlideView slideView = getHostView();
        if (slideView != null) {
            slideView.setEnabled(enable);
        }
    }

    @JSMethod
    public void reset() {
        SlideView slideView = getHostView();
        // Unlike the setters, reset does not check that the host view exists.
        slideView.reset(true);
    }

    @Override
    protected void onHostViewInitialized(SlideView host) {
        super.onHostViewInitialized(host);
        SlideView slideView = getHostView();
        // A fixed content description gives accessibility services and UI test tools a stable
        // label for the view.
        slideView.setContentDescription("slide_view");
    }

    private void setListener(SlideView slideView) {
        slideView.setSlideListener(new SlideView.SlideListener() {
            @Override
            public void onSlide(boolean isSuccess) {
                // Only successful slides reach JS, as "onSuccess" with no payload.
                if (isSuccess) {
                    fireEvent("onSuccess");
                }
            }
        });
    }
}
