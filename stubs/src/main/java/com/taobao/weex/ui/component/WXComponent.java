// Stand-in for the Weex SDK (a renderer, not rebuilt here): a native view the page places by
// name. The instance builds the host view (initComponentHostView, then onHostViewInitialized),
// plays the layout engine through layout(), and hands the host activity's lifecycle on.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mBasicComponentData;
    private T mHost;
    private float mLayoutWidth;
    private float mLayoutHeight;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mBasicComponentData = basicComponentData;
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    protected T initComponentHostView(@NonNull Context context) {
        return null;
    }

    protected void onHostViewInitialized(T host) {
    }

    /** Builds the host view and puts it into the parent's. */
    public void createView() {
        mHost = initComponentHostView(getContext());
        if (mHost != null) {
            onHostViewInitialized(mHost);
        }
        if (mParent != null) {
            mParent.addChild(this);
        }
    }

    public T getHostView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public String getRef() {
        return mBasicComponentData.mRef;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    public float getLayoutHeight() {
        return mLayoutHeight;
    }

    /** The layout engine's result for this component: position and size in the parent. */
    public void layout(int left, int top, int width, int height) {
        mLayoutWidth = width;
        mLayoutHeight = height;
        if (mHost != null) {
            setHostLayoutParams(mHost, width, height, left, top, 0, 0);
        }
    }

    protected void setHostLayoutParams(T host, int width, int height, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = host.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
        }
        host.setLayoutParams(lp);
    }

    /** The page listens to this event. */
    public void addEvent(String type) {
    }

    /**
     * In this stub addEvent records nothing, unlike Weex, which keeps the events added to a
     * component, so here every fired event goes to the bridge listener.
     */
    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, params, null);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
