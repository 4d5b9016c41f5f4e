/*
 * onCreate creates the instance, and a subclass then calls setContainer and renderPageByURL. Once
 * Weex reports the page's view, it is placed in the container. Resume, pause, activity results and
 * destroy are passed to the instance while it exists; the other three render callbacks do nothing
 * here and are left for subclasses to override.
 */
package com.milavan.android.dynamic.weex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.milavan.android.dynamic.activity.BaseActivity;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

/**
 * Hosts one Weex instance: renders a page URL into the container view and hands the activity's
 * lifecycle and results on to the instance.
 */
public abstract class AbstractWeexActivity extends BaseActivity implements IWXRenderListener {

    protected WXSDKInstance mInstance;
    /**
     * Must be set before the page's view is created, or onViewCreated leaves the rendered view
     * unattached.
     */
    protected ViewGroup mContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createWeexInstance();
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    /**
     * Replaces the current instance, if any, with a new one that reports to this activity.
     */
    protected void createWeexInstance() {
        // Destroying the old instance first keeps only one live instance and stops the old one
        // from calling this activity.
        destroyWeexInstance();
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
    }

    protected void destroyWeexInstance() {
        if (mInstance != null) {
            // The listener is cleared before the instance is destroyed, so the instance stops
            // reporting to this activity.
            mInstance.registerRenderListener(null);
            mInstance.onActivityDestroy();
            mInstance = null;
        }
    }

    protected void renderPageByURL(String url) {
        // Needs a live instance, so it can be called only between onCreate and onDestroy.
        mInstance.renderByUrl(url);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            // Old children are removed so that a re-render replaces the previous page instead of
            // stacking on top of it.
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // subclasses react (and log)
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInstance != null) {
            mInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWeexInstance();
    }
}
