/*
 * Weex component that shows a camera scanner and reports decoded codes to the page as
 * onScanSuccess events. Construction registers a permission listener on the host
 * WeexContainerActivity and requests the camera permission. The host view is created later, so the
 * JS methods and lifecycle hooks check it for null before use. The scan rectangle is placed once
 * both scanHeight and scanMargin props have arrived, and the activity's pause, resume and destroy
 * freeze, reactivate and release the scanner.
 */
package com.milavan.android.dynamic.weex.component;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.milavan.android.dynamic.activity.BaseActivity;
import com.milavan.android.dynamic.utils.DisplayUtil;
import com.milavan.android.dynamic.weex.activity.WeexContainerActivity;
import com.milavan.android.dynamic.widget.CameraScanView;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class WXCameraScanView extends WXComponent<CameraScanView> {

    private static final String TAG = "WXCameraScanView";
    private CameraScanView mScannerView;

    /**
     * Guards the two scan fields so each prop setter sees the other's value consistently.
     */
    private Object mScanPosLock = new Object();
    //weex 屏幕扫描区域
    private int mScanHeight = -1;
    /**
     * Like mScanHeight, -1 means not yet received; applyScanPosition runs only after neither field
     * is -1.
     */
    private int mScanMarginTop = -1;

    /**
     * Whitespace around the result is trimmed before it reaches the page under the key scanCode;
     * null or empty results fire no event.
     */
    private CameraScanView.OnScanResult mScanResultListener = new CameraScanView.OnScanResult() {

        @Override
        public void onResult(String result) {
            if(!TextUtils.isEmpty(result)) {
                LogUtil.i(TAG, "scan success: " + result);
                Map<String, Object> resultEventMap = new HashMap<>();
                resultEventMap.put("scanCode", result.trim());
                fireEvent("onScanSuccess", resultEventMap);
            }else{
                LogUtil.e(TAG, "scan result is empty");
            }
        }
    };

    /**
     * Unregisters itself on the first result of any request, then only logs the outcome for
     * request code 4100, the code sent in init; a denied permission leads to no further action
     * here.
     */
    private BaseActivity.PermissionRequestListener mPermissionListener = new BaseActivity.PermissionRequestListener() {
        @Override
        public void onRequestResult(boolean isGranted, int requestCode, String[] permissions, int[] grantResults) {
                ((WeexContainerActivity)(getInstance().getContext())).unregisterPermissionRequestListener();
            if(4100 == requestCode ){
                LogUtil.d(TAG, "isGranted: " + isGranted);
            }
        }

    };


    public WXCameraScanView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        init();
    }

    public WXCameraScanView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        init();
    }

    @JSMethod
    public void turnOnFlash() {
        LogUtil.i(TAG, "turnOnFlash");
        if (null != mScannerView) {
            mScannerView.setFlash(true);
        }
    }

    @JSMethod
    public void turnOffFlash() {
        LogUtil.i(TAG, "turnOffFlash");
        if (null != mScannerView) {
            mScannerView.setFlash(false);
        }
    }

    @JSMethod
    public void resumeScan() {
        LogUtil.i(TAG, "resumeScan");
        if(null != mScannerView){
            mScannerView.active();
        }
    }

    @JSMethod
    public void stopScan() {
        LogUtil.i(TAG, "stopScan");
        if(null != mScannerView){
            mScannerView.freeze();
        }
    }


    @WXComponentProp(name = "scanHeight")
    public void setScanHeight(String scanHeight){
        synchronized (mScanPosLock){
            // Decimal values are rounded; Float.parseFloat throws on null or non-numeric text.
            // Whichever prop arrives second applies the position, and each later change applies
            // it again.
            mScanHeight = Math.round(Float.parseFloat(scanHeight));
            if(-1 != mScanMarginTop)
                applyScanPosition();
        }
    }

    @WXComponentProp(name = "scanMargin")
    public void setScanMargin(String scanMargin){
        synchronized (mScanPosLock){
            mScanMarginTop = Math.round(Float.parseFloat(scanMargin));
            if(-1 != mScanHeight)
                applyScanPosition();
        }
    }

    /**
     * Nulling the view after release turns later JS method calls and lifecycle hooks into no-ops.
     */
    @Override
    public void onActivityDestroy() {
        LogUtil.i(TAG, "onActivityDestroy");
        if(null != mScannerView){
            mScannerView.release();
            mScannerView = null;
        }
    }

    @Override
    public void onActivityPause() {
        LogUtil.i(TAG, "onActivityPause");
        if(null != mScannerView){
            mScannerView.freeze();
        }
    }

    @Override
    public void onActivityResume() {
        LogUtil.i(TAG, "onActivityResume");
        if(null != mScannerView){
            mScannerView.active();
        }
    }

    /**
     * The scan listener is attached before the view is returned, so results go to
     * mScanResultListener from the start.
     */
    @Override
    protected CameraScanView initComponentHostView(@NonNull Context context) {
        LogUtil.i(TAG, "initComponentHostView");
        mScannerView = new CameraScanView(context);
        mScannerView.setOnScanResult(mScanResultListener);
        return mScannerView;
    }

    /**
     * Called from both constructors; the cast requires the Weex instance's context to be a
     * WeexContainerActivity, otherwise it throws ClassCastException.
     */
    private void init(){
        ((WeexContainerActivity)(getInstance().getContext())).registerPermissionRequestListener(mPermissionListener);
        ((WeexContainerActivity)(getInstance().getContext())).requestPermissions(4100,
                new String[]{Manifest.permission.CAMERA});
    }

    /**
     * Both values are Weex units converted to pixels by DisplayUtil before being set; the scanner
     * is then activated, so setting either prop also resumes a frozen scan.
     */
    private void applyScanPosition() {
        WeexContainerActivity ctx = (WeexContainerActivity)(getInstance().getContext());
        int height = DisplayUtil.weexHeightToNativeHeight(ctx, mScanHeight);
        int marginTop = DisplayUtil.weexHeightToNativeHeight(ctx, mScanMarginTop);
        if(null != mScannerView){
            mScannerView.setScanRayPosition(height, marginTop);
            mScannerView.active();
        }
    }
}
