/*
 * Places a phone call for the script after asking for the CALL_PHONE runtime permission.
 * makePhoneCall stores the number and callback in fields, registers the module's listener on the
 * hosting BaseActivity and requests the permission. The listener's result then either dials and
 * reports success, or reports a permission failure. Because the number and callback live in
 * fields, a second call made before the result arrives replaces the first call's number and
 * callback.
 */
package com.milavan.android.dynamic.weex.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.milavan.android.dynamic.Constant;
import com.milavan.android.dynamic.activity.BaseActivity;
import com.milavan.android.dynamic.utils.IntentUtil;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 打电话，需要拨号权限
 */
public class WXPhone extends WXModule {
    private static final String TAG = "WXPhone";
    private JSCallback mJSCallback;
    private String mPhoneNum;

    /**
     * The listener unregisters itself on any result before checking the code, so it serves one
     * request only. The code checked is the one makePhoneCall sends. The callback is cleared after
     * use so it fires once.
     */
    private BaseActivity.PermissionRequestListener mPermissionListener = new BaseActivity.PermissionRequestListener() {
        @Override
        public void onRequestResult(boolean permissionGrantedResult, int requestCode, String[] permissions, int[] grantResults) {
            ((BaseActivity) mWXSDKInstance.getContext()).unregisterPermissionRequestListener();
            if (Constant.Permission.REQUEST_CODE_CALL == requestCode) {
                WXResponse wxResponse;
                if (permissionGrantedResult) {
                    // callPhone reads the mPhoneNum stored by makePhoneCall. The dial intent is
                    // started before the success response is sent.
                    callPhone();
                    wxResponse = new WXResponse(true);
                } else {
                    wxResponse = new WXResponse(false);
                    wxResponse.setMessage("电话权限申请失败");
                    LogUtil.d(TAG, "电话权限申请失败");
                }
                if (mJSCallback != null) {
                    mJSCallback.invoke(wxResponse);
                    mJSCallback = null;
                }
            }
        }
    };

    @JSMethod
    public void makePhoneCall(String phoneNum, JSCallback callback) {
        mPhoneNum = phoneNum;
        mJSCallback = callback;
        BaseActivity baseActivity = ((BaseActivity) mWXSDKInstance.getContext());
        // The listener is registered before the request, so it is in place when the permission
        // result comes back.
        baseActivity.registerPermissionRequestListener(mPermissionListener);
        baseActivity.requestPermissions(Constant.Permission.REQUEST_CODE_CALL, new String[]{Manifest.permission.CALL_PHONE});
    }

    private void callPhone() {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        Intent intent = IntentUtil.callPhone(mPhoneNum);
        // setFlags replaces any flags already on the intent with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

}
