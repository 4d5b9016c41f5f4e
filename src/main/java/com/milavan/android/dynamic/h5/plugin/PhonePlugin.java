/*
 * Places a phone call for the page's "call" action once the CALL_PHONE permission is granted.
 * execute reads phoneNumber, registers a PermissionRequestListenerImpl on the hosting
 * H5ContainerActivity, and then requests the permission. The result reaches onRequestResult, which
 * unregisters the listener and either dials or reports HY_FAILED. The listener has to be
 * registered before requestPermissions so the result has somewhere to go.
 */
package com.milavan.android.dynamic.h5.plugin;

import android.Manifest;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import com.milavan.android.dynamic.Constant;
import com.milavan.android.dynamic.activity.BaseActivity;
import com.milavan.android.dynamic.h5.activity.H5ContainerActivity;
import com.milavan.android.dynamic.utils.IntentUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.json.JSONObject;

/*
App电话插件：

callPhone() 方法用来唤起手机的拨打电话的功能，会拨打phoneNumber字段的电话。
*/

public class PhonePlugin extends WVApiPlugin {
    private static final String TAG = "PhonePlugin";


    @Override
    protected boolean execute(String action, String params, WVCallBackContext callback) {
        LogUtil.d(TAG, "execute action: " + action +", params: " + params);

        if("call".equals(action)){

            try {
                JSONObject jsonObject = new JSONObject(params);
                String phoneNumber = jsonObject.getString("phoneNumber");

                // The plugin's context must be an H5ContainerActivity; any other context throws
                // ClassCastException here, which the catch reports as an error.
                H5ContainerActivity activity = (H5ContainerActivity)mContext;
                activity.registerPermissionRequestListener(new PermissionRequestListenerImpl(phoneNumber, callback));
                activity.requestPermissions(Constant.Permission.REQUEST_CODE_CALL, new String[]{Manifest.permission.CALL_PHONE});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "execute exception:", e);
                if (callback != null){
                    callback.error(e.getMessage());
                }
            }

            // Returns true at once; success or failure is sent later from the permission listener.
            return true;
        }

        return false;
    }


    /**
     * Not static, so it can reach the plugin's mContext when the permission result arrives.
     */
    private class PermissionRequestListenerImpl implements BaseActivity.PermissionRequestListener {

        private WVCallBackContext mCallback;
        private String mPhoneNumber;

        PermissionRequestListenerImpl(String phoneNumber, WVCallBackContext callback) {
            mPhoneNumber = phoneNumber;
            mCallback = callback;
        }

        @Override
        public void onRequestResult(boolean isPermissionGranted, int requestCode, String[] permissions, int[] grantResults) {
            LogUtil.d(TAG, "onRequestResult");
            // Only results for REQUEST_CODE_CALL are handled; any other request code leaves the
            // listener registered.
            switch (requestCode) {
                case Constant.Permission.REQUEST_CODE_CALL: {
                    LogUtil.d(TAG, "onRequestResult, isGranted: " + isPermissionGranted);
                    ((H5ContainerActivity) mContext).unregisterPermissionRequestListener();
                    if (isPermissionGranted) {
                        callPhone();

                        if (mCallback != null){
                            // Success is sent once startActivity returns; the page is not told
                            // whether the call was actually connected.
                            mCallback.success();
                        }
                    } else {
                        if (mCallback != null) {
                            WVResult result = new WVResult("HY_FAILED");
                            result.setResult("电话权限申请失败");
                            mCallback.error(result);
                        }
                    }
                    break;
                }
            }
        }

        private void callPhone() {
            LogUtil.d(TAG, "callPhone");
            H5ContainerActivity activity = (H5ContainerActivity) mContext;
            Intent intent = IntentUtil.callPhone(mPhoneNumber);
            // setFlags replaces any flags IntentUtil put on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
