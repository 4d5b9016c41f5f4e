/*
 * Hosts one Weex page and bridges it to Android. onCreate builds the views, then reads the
 * business code and page URL from the launch intent and renders that URL. A successful render
 * closes the loading dialog, while an exception shows a tip view; tapping the tip recreates the
 * instance and renders again. Other code registers JS key listeners and a navigator callback here:
 * dispatchKeyEvent hands matching keys to JS instead of the activity, and onActivityResult answers
 * the navigator callback for REQ_CODE_COMMON.
 */
package com.milavan.android.dynamic.weex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.weex.model.WXKeyEvent;
import com.milavan.android.dynamic.weex.model.WXKeyListen;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeexContainerActivity extends AbstractWeexActivity {

    private static final String TAG = "WeexContainerActivity";

    /**
     * Extra name under which a called activity returns its string result to onActivityResult.
     */
    public static final String KEY_RESULT_DATA = "key_result_data";
    public static final int RESULT_SUCCESS = 10001;
    public static final int RESULT_FAILURE = 10002;
    public static final int REQ_CODE_COMMON = 1;

    private String mBizcode;
    private String mWeexUrl;

    private View mTips;

    /**
     * Listeners keyed by action and key code; insertion order decides which listener wins when
     * several match one event.
     */
    private Map<String, WXKeyListen> mKeyListenMap = new LinkedHashMap<>();

    /**
     * Set from outside and invoked on each successful REQ_CODE_COMMON result.
     */
    protected JSCallback navigatorJSCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    /**
     * Runs before initData so the container is set before the first render; the loading dialog
     * shown at the end is closed in onRenderSuccess and onException.
     */
    private void initViews() {
        setContentView(R.layout.weex_container_activity);
        mTips = findViewById(R.id.tv_tips);
        mTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        setContainer(findViewById(R.id.weex_contaniner));
        showLoading();
    }

    protected void initData() {
        mBizcode = getIntent().getStringExtra("key_biz_code");
        mWeexUrl = getIntent().getStringExtra("key_weex_url");
        // With a missing or empty URL, no render starts here.
        if(!TextUtils.isEmpty(mWeexUrl)){ //update url and refresh render
            renderPageByURL(mWeexUrl);
        }
        LogUtil.d(TAG, "initData bizcode: " + mBizcode + ", weexUrl: " + mWeexUrl);
    }

    public String getBizcode() {
        return mBizcode;
    }

    public String getWeexUrl() {
        return mWeexUrl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listeners stops dispatchKeyEvent from calling JS callbacks after
        // destruction.
        mKeyListenMap.clear();
    }

    /**
     * Builds a new Weex instance before rendering the stored URL again, and hides the error tip
     * that onException showed.
     */
    public void refresh() {
        createWeexInstance();
        renderPageByURL(mWeexUrl);
        if (mTips != null) {
            mTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        super.onRefreshSuccess(instance, width, height);
        LogUtil.d(TAG, "onRefreshSuccess");
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        closeDialog();
        LogUtil.d(TAG, "onRenderSuccess");
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        super.onException(instance, errCode, msg);
        if (mTips != null) {
            mTips.setVisibility(View.VISIBLE);
        }
        closeDialog();
        LogUtil.e(TAG, "onException, errCode: " + errCode + ", msg: " + msg);
    }

    public Map<String, WXKeyListen> getKeyListenMap() {
        return mKeyListenMap;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Example: a listener with action -1 and keyCode 4, stored under "-1_4", takes both the
        // down and up events of the back key. The first match in insertion order receives the
        // event and returns true, so the activity's own handling never runs.
        for (final WXKeyListen listen : getKeyListenMap().values()) {
            if (null != listen.jsCallback && listen.keyCode == event.getKeyCode()) {
                // a negative action listens to every action of the key
                if (listen.action < 0 || listen.action == event.getAction()) {
                    LogUtil.d(TAG, "dispatchKeyEvent event weex catch: " + event);
                    WXKeyEvent weexKeyEvent = new WXKeyEvent();
                    weexKeyEvent.action = event.getAction();
                    weexKeyEvent.keyCode = event.getKeyCode();
                    weexKeyEvent.downTime = event.getDownTime();
                    weexKeyEvent.eventTime = event.getEventTime();
                    weexKeyEvent.repeatCount = event.getRepeatCount();
                    weexKeyEvent.flags = event.getFlags();
                    // invokeAndKeepAlive keeps the callback usable for later key events, unlike
                    // the plain invoke used for navigator results.
                    listen.jsCallback.invokeAndKeepAlive(weexKeyEvent);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.v(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        if(requestCode == REQ_CODE_COMMON){
            // Only Activity.RESULT_OK and RESULT_SUCCESS count as success. Every other code,
            // RESULT_FAILURE included, is dropped without a callback. A success without a result
            // intent answers null.
            if(isResultSuccess(resultCode)) {
                String extra = data != null ? data.getStringExtra(KEY_RESULT_DATA) : null;
                LogUtil.v(TAG, "onActivityResult, extra = " + extra);
                if(navigatorJSCallback != null){
                    navigatorJSCallback.invoke(extra);
                }
            }
        }
    }

    /**
     * The map key joins action and key code, so registering the same pair again replaces the
     * earlier listener, while action -1 and action 0 for one key are separate entries; a null
     * listener or a negative key code is ignored.
     */
    public void registerKeyListen(WXKeyListen listen) {
        if (null != listen && listen.keyCode >= 0) {
            mKeyListenMap.put(listen.action + "_" + listen.keyCode, listen);
        }
    }

    /**
     * Removal matches by the same action_keyCode key, so any listener with equal action and key
     * code is removed, not only this instance.
     */
    public void unRegisterKeyListen(WXKeyListen listen) {
        if (null != listen && listen.keyCode >= 0) {
            mKeyListenMap.remove(listen.action + "_" + listen.keyCode);
        }
    }

    public void setNavigatorJSCallback(JSCallback navigatorJSCallback) {
        this.navigatorJSCallback = navigatorJSCallback;
    }

    public JSCallback getNavigatorJSCallback() {
        return navigatorJSCallback;
    }

    protected boolean isResultSuccess(int resultCode){
        return resultCode == Activity.RESULT_OK || resultCode == RESULT_SUCCESS;
    }
}
