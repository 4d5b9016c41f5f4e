/*
 * Embeds a native camera scanner in a WindVane web page and sends each decoded code back to
 * JavaScript as a "scanResult" event. generateView builds the CameraScanView, applies the optional
 * scanMargin and scanHeight params, and asks the host H5ContainerActivity for camera permission.
 * The scanner is activated when that permission is granted and again on each page resume. Pause
 * freezes it and destroy releases it, while execute lets script toggle the flash or activate and
 * freeze it. mScannerView is shared by all these paths and becomes null after onDestroy, so each
 * later use checks it first.
 */
package com.milavan.android.dynamic.h5.embed;

import android.Manifest;
import android.content.Context;
import android.taobao.windvane.embed.BaseEmbedView;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.standardmodal.WVStandardEventCenter;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milavan.android.dynamic.activity.BaseActivity;
import com.milavan.android.dynamic.h5.activity.H5ContainerActivity;
import com.milavan.android.dynamic.utils.DisplayUtil;
import com.milavan.android.dynamic.widget.CameraScanView;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.Map;

import org.json.JSONException;

/**
 * HTML容器中的一个扫描组件
 */
public class H5CameraScanView extends BaseEmbedView {

    private static final String TAG = "H5CameraScanView";

    /**
     * Returned by getViewType as the key that identifies this embed type.
     */
    public static final String TYPE = "cameraScanView";

    /**
     * Event name posted to the page with a JSON payload holding the decoded text under "scanCode".
     */
    private static final String EVENT_SCAN_RESULT = "scanResult";

    private CameraScanView mScannerView;

    /**
     * -1 means the value has not been set yet; the scan ray is positioned only after both this and
     * mScanMarginTop hold real values.
     */
    private int mScanHeight = -1;

    private int mScanMarginTop = -1;

    /**
     * Guards the margin and height pair so each setter reads the other value consistently before
     * deciding to apply the position.
     */
    private Object mLock = new Object();

    /**
     * Registered with the host activity in initPermission, and it unregisters itself on its first
     * result.
     */
    private BaseActivity.PermissionRequestListener mPermissionListener = new BaseActivity.PermissionRequestListener() {
        @Override
        public void onRequestResult(boolean isGranted, int requestCode, String[] permissions, int[] grantResults) {
            LogUtil.d(TAG, "onRequestResult isGranted: " + isGranted + ", requestCode: " + requestCode + ", permissions: " + JSON.toJSONString(permissions) + ", grantResults: " + JSON.toJSONString(grantResults));
            ((H5ContainerActivity) webView.getContext()).unregisterPermissionRequestListener();
            // A denial leaves the scanner inactive; only a grant activates it here.
            if (isGranted) {
                if (mScannerView != null) {
                    LogUtil.d(TAG, "onRequestResult active");
                    mScannerView.active();
                }
            }
        }
    };

    /**
     * Receives decoded codes from the scanner; null or empty results are logged and never posted
     * to the page.
     */
    private CameraScanView.OnScanResult mScanResultListener = new CameraScanView.OnScanResult() {
        @Override
        public void onResult(String result) {
            LogUtil.d(TAG, "onResult content: " + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObj = new JSONObject();
                resultObj.put("scanCode", result);
                // For example, scanning "12345" posts {"scanCode":"12345"} as a scanResult event.
                WVStandardEventCenter.postNotificationToJS(webView, EVENT_SCAN_RESULT, resultObj.toJSONString());
            } else {
                LogUtil.e(TAG, "onResult result is empty");
            }
        }
    };

    @Override
    protected View generateView(Context context) {
        LogUtil.d(TAG, "generateView，" + " params: " + JSON.toJSONString(params));

        mScannerView = new CameraScanView(context);
        mScannerView.setOnScanResult(mScanResultListener);

        // Raw map from the embed params; initView treats its values as strings.
        Map viewParams = params.mObjectParam;
        if (viewParams != null && !viewParams.isEmpty()) {
            initView(mScannerView, viewParams);
        }

        // Permission is requested after mScannerView is assigned, so the grant callback can find
        // the view to activate.
        initPermission(context);

        return mScannerView;
    }

    /**
     * Either key may be absent, and the order does not matter because each setter applies the
     * position only once the other value exists.
     */
    private void initView(CameraScanView scannerView, Map<String, String> params) {
        LogUtil.d(TAG, "initView，" + " params: " + JSON.toJSONString(params));

        if (params.containsKey("scanMargin")) {
            String scanMargin = params.get("scanMargin");
            setScanMargin(scanMargin);
        }

        if (params.containsKey("scanHeight")) {
            String scanHeight = params.get("scanHeight");
            setScanHeight(scanHeight);
        }
    }

    /**
     * Decimal values are rounded; Float.parseFloat throws NumberFormatException on non-numeric
     * text. The ray position is applied only once both margin and height are known.
     */
    private void setScanMargin(String scanMargin) {
        LogUtil.d(TAG, "setScanMargin, scanMargin: " + scanMargin);

        synchronized (mLock) {
            mScanMarginTop = Math.round(Float.parseFloat(scanMargin));
            // For example, a margin of "20.6" is stored as 21, but nothing is applied while
            // mScanHeight is still -1; a later setScanHeight call then applies both.
            if (-1 != mScanHeight) {
                applyScanPosition();
            }
        }
    }

    /**
     * Mirrors setScanMargin for the height: rounds the parsed value and applies the position once
     * the margin is known.
     */
    private void setScanHeight(String scanHeight) {
        LogUtil.d(TAG, "setScanHeight, scanHeight: " + scanHeight);

        synchronized (mLock) {
            mScanHeight = Math.round(Float.parseFloat(scanHeight));
            if (-1 != mScanMarginTop) {
                applyScanPosition();
            }
        }
    }

    /**
     * Converts both stored values from weex units to native pixels through the host activity, then
     * passes height first and margin second to the scanner.
     */
    private void applyScanPosition() {
        LogUtil.d(TAG, "applyScanPosition");

        H5ContainerActivity surroundingActivity = (H5ContainerActivity) mScannerView.getContext();
        int scanHeightInNativeLayout = DisplayUtil.weexHeightToNativeHeight(surroundingActivity, mScanHeight);
        int scanMarginTopInNativeLayout = DisplayUtil.weexHeightToNativeHeight(surroundingActivity, mScanMarginTop);

        if (mScannerView != null) {
            mScannerView.setScanRayPosition(scanHeightInNativeLayout, scanMarginTopInNativeLayout);
        }
    }

    /**
     * Uses request code 4100 for the camera permission; the cast means this embed expects to be
     * hosted in an H5ContainerActivity.
     */
    private void initPermission(Context context) {
        LogUtil.d(TAG, "initPermission");

        H5ContainerActivity surroundingActivity = (H5ContainerActivity) context;
        surroundingActivity.registerPermissionRequestListener(mPermissionListener);
        surroundingActivity.requestPermissions(4100, new String[] {Manifest.permission.CAMERA});
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();

        if (mScannerView != null) {
            LogUtil.d(TAG, "onResume active");
            mScannerView.active();
        }
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        super.onPause();

        if (mScannerView != null) {
            LogUtil.d(TAG, "onPause freeze");
            mScannerView.freeze();
        }
    }

    /**
     * Releasing and nulling the view makes later execute actions and lifecycle calls no-ops.
     */
    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();

        if (mScannerView != null) {
            LogUtil.d(TAG, "onDestroy release");
            mScannerView.release();
            mScannerView = null;
        }
    }

    /**
     * Returns true for the three handled actions and false for any other, leaving unknown actions
     * to the bridge.
     */
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        LogUtil.d(TAG, "execute, action: " + action + ", params: " + params);

        if ("setFlash".equals(action)) {
            try {
                org.json.JSONObject paramsJSON = new org.json.JSONObject(params);
                // A missing "enable" key defaults to false, which turns the flash off; malformed
                // JSON is only logged, and success is still reported.
                boolean enable = paramsJSON.optBoolean("enable", false);
                setFlash(enable);
            } catch (JSONException e) {
                LogUtil.e(TAG, "execute setFlash", e);
            }
            callback.success();
            return true;
        } else if ("active".equals(action)) {
            active();
            callback.success();
            return true;
        } else if ("freeze".equals(action)) {
            freeze();
            callback.success();
            return true;
        }

        return false;
    }

    private void setFlash(boolean enable) {
        LogUtil.d(TAG, "setFlash, enable: " + enable);

        if (mScannerView != null) {
            LogUtil.d(TAG, "setFlash...");
            mScannerView.setFlash(enable);
        }
    }

    private void active() {
        LogUtil.d(TAG, "active");

        if (mScannerView != null) {
            LogUtil.d(TAG, "active...");
            mScannerView.active();
        }
    }

    private void freeze() {
        LogUtil.d(TAG, "freeze");

        if (mScannerView != null) {
            LogUtil.d(TAG, "freeze...");
            mScannerView.freeze();
        }
    }

    @Override
    protected String getViewType() {
        return TYPE;
    }
}
