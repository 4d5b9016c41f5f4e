/*
 * Exposes account operations to scripts. The getters read from UserManager or CNSessionManager,
 * reply at once and do nothing when the callback is null. login, refreshUserInfo and logout
 * register one shared UserInfoCallbackImpl with UserManager under TAG, store the script callback
 * with a request type, then start the operation. The matching event unregisters the listener and
 * replies. ifBindAlipay asks CNLoginManager asynchronously and replies from its success or failure
 * callback.
 */
package com.milavan.android.dynamic.weex.module;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.weex.WeexManager;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.cnloginsdk.CNLoginManager;
import com.milavan.cnloginsdk.config.CNSessionManager;
import com.milavan.cnloginsdk.network.callback.CNCommonCallBack;
import com.milavan.cnloginsdk.network.responseData.CnAccountVerifyDTO;
import com.milavan.cnloginsdk.network.responseData.CnUserInfo;
import com.milavan.tmsx.middleware.component.account.UserManager;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXLogin extends WXModule {
    private static final String TAG = "WXLogin";
    /**
     * One listener per module instance holding only the latest callback and type, so a second
     * login, refresh or logout before the first finishes replaces the pending reply.
     */
    private UserInfoCallbackImpl mUserInfoCallbackImpl = new UserInfoCallbackImpl();

    private void registerCallback() {
        LogUtil.d(TAG, "registerCallback");
        // Registered under the TAG key, so this module's listener is identified by that string in
        // UserManager.
        UserManager.getInstance().registerUserInfoCallback(TAG, mUserInfoCallbackImpl);
    }

    private void unregisterCallback() {
        LogUtil.d(TAG, "unregisterCallback");
        UserManager.getInstance().unregisterUserInfoCallback(TAG);
    }

    @JSMethod
    public void login(JSCallback jsCallback) {
        LogUtil.d(TAG, "login");
        registerCallback();
        // Callback and type are stored before login() starts, so an event delivered during the
        // call already finds them.
        mUserInfoCallbackImpl.setJSCallback(jsCallback, UserInfoCallbackImpl.TYPE_LOGIN);
        UserManager.getInstance().login();
    }

    @JSMethod
    public void refreshUserInfo(JSCallback jsCallback) {
        LogUtil.d(TAG, "refreshUserInfo");
        registerCallback();
        mUserInfoCallbackImpl.setJSCallback(jsCallback, UserInfoCallbackImpl.TYPE_USER_INFO);
        UserManager.getInstance().refreshUserInfo();
    }

    @JSMethod
    public void logout(JSCallback jsCallback) {
        LogUtil.d(TAG, "logout");
        registerCallback();
        mUserInfoCallbackImpl.setJSCallback(jsCallback, UserInfoCallbackImpl.TYPE_LOGOUT);
        UserManager.getInstance().logout();
    }

    @JSMethod
    public void getSessionId(JSCallback jsCallback) {
        // A null callback makes the getter a no-op; nothing is read.
        if (null != jsCallback) {
            WXResponse<String> response = new WXResponse<>(true);
            response.message = "读取会话ID成功";
            response.data = UserManager.getInstance().getSessionId();
            jsCallback.invoke(response);
        }
    }

    @JSMethod
    public void isEmployee(JSCallback jsCallback) {
        if (null != jsCallback) {
            WXResponse<Boolean> response = new WXResponse<>(true);
            response.message = "ok";
            response.data = UserManager.getInstance().isEmployee();
            jsCallback.invoke(response);
        }
    }

    @JSMethod
    public void getEmployeeId(JSCallback jsCallback) {
        if (null != jsCallback) {
            WXResponse<String> response = new WXResponse<>(true);
            response.message = "读取员工ID成功";
            response.data = UserManager.getInstance().getEmployeeId();
            jsCallback.invoke(response);
        }
    }

    @JSMethod
    public void getAccountId(JSCallback jsCallback) {
        if (null != jsCallback) {
            WXResponse<String> response = new WXResponse<>(true);
            response.message = "读取个人ID成功";
            response.data = UserManager.getInstance().getAccountId();
            jsCallback.invoke(response);
        }
    }

    @JSMethod
    public void getCnUserId(JSCallback jsCallback) {
        if (null != jsCallback) {
            WXResponse<String> response = new WXResponse<>(true);
            response.message = "读取用户ID成功";
            response.data = UserManager.getInstance().getCnUserId();
            jsCallback.invoke(response);
        }
    }

    @JSMethod
    public void getMobile(JSCallback jsCallback) {
        if (null != jsCallback) {
            WXResponse<String> response = new WXResponse<>(true);
            response.message = "读取手机号码成功";
            response.data = UserManager.getInstance().getMobile();
            jsCallback.invoke(response);
        }
    }

    @JSMethod
    public void getLoginInfo(JSCallback jsCallback) {
        if (null != jsCallback) {
            // Raw type because the payload is whatever getCnLoginInfo returns; like getUserInfo,
            // it is converted by WeexManager.getResponseMap before invoking.
            WXResponse wxResponse = new WXResponse<>(true);
            wxResponse.message = "读取登录信息成功";
            wxResponse.data = CNSessionManager.getInstance().getCnLoginInfo();
            jsCallback.invoke(WeexManager.getResponseMap(wxResponse));
        }
    }

    @JSMethod
    public void getUserInfo(JSCallback jsCallback) {
        if (null != jsCallback) {
            WXResponse<CnUserInfo> wxResponse = new WXResponse<CnUserInfo>(true);
            wxResponse.message = "读取用户信息成功";
            wxResponse.data = UserManager.getInstance().getUserInfo();
            jsCallback.invoke(WeexManager.getResponseMap(wxResponse));
        }
    }

    @JSMethod
    public void bindAlipay(JSCallback jsCallback) {
        LogUtil.d(TAG, "bindAlipay");
        // Opens the account list scene and replies success at once, before any binding happens;
        // the reply does not report the binding outcome.
        CNLoginManager.navByScene(mWXSDKInstance.getContext(), "AccountList");
        if (null != jsCallback) {
            jsCallback.invoke(new WXResponse<>(true));
        }
    }

    @JSMethod
    public void ifBindAlipay(final JSCallback callback) {
        LogUtil.d(TAG, "ifBindAlipay");
        // The reply is sent later from one of these callbacks, so the script waits on the login
        // SDK's lookup.
        CNLoginManager.asyncCnUserInfo(mWXSDKInstance.getContext(), new CNCommonCallBack<CnUserInfo>() {
            @Override
            public void onSuccess(CnUserInfo data) {
                // Null data is reported as not bound, like missing verification data below.
                if (data == null) {
                    callback.invoke(new WXResponse<Boolean>(true).setData(false));
                    return;
                }

                CnAccountVerifyDTO cnAccountVerifyDTO = data.getCnAccountVerifyDTO();
                // Missing verification data is answered as a successful lookup with false, the
                // same as null user data.
                if (cnAccountVerifyDTO == null) {
                    WXResponse<Boolean> response = new WXResponse<>(true);
                    response.data = false;
                    callback.invoke(response);
                    return;
                }

                // The reply's payload is the Alipay verification flag, wrapped as a successful
                // response.
                boolean alipayVerify = cnAccountVerifyDTO.isAlipayVerify();
                WXResponse<Boolean> response = new WXResponse<>(true);
                response.data = alipayVerify;
                callback.invoke(response);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtil.e(TAG, "errorCode ==" + errorCode + ":errorMessage" + errorMessage);
                // The numeric error code becomes the response code string and the SDK's message is
                // passed through.
                callback.invoke(new WXResponse<Boolean>(false, String.valueOf(errorCode), errorMessage));
            }
        });
    }

    /**
     * Inner class so it can call the module's unregisterCallback; each event is acted on only when
     * it matches the stored request type.
     */
    private class UserInfoCallbackImpl implements UserManager.UserManagerCallback {
        private static final int TYPE_LOGIN = 1;
        private static final int TYPE_USER_INFO = 2;
        private static final int TYPE_LOGOUT = 3;
        private JSCallback mJSCallback;
        private int mType;

        /**
         * Overwrites any earlier pending request; the type decides which of the three events will
         * answer it.
         */
        private void setJSCallback(JSCallback jsCallback, int type) {
            mJSCallback = jsCallback;
            mType = type;
        }

        @Override
        public void onLogin(boolean bOk, int errorCode, String errorMessage) {
            LogUtil.d(TAG, "onLogin, bOk: " + bOk + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage);
            // Login events are ignored unless the pending request is a login, so a login finishing
            // while a logout is pending leaves the listener in place.
            if (TYPE_LOGIN == mType) {
                // Unregistered before replying, so each request is answered at most once.
                unregisterCallback();
                if (null != mJSCallback) {
                    WXResponse<Object> response = new WXResponse<>(bOk);
                    // The error code is sent as a string and the message passes through as given,
                    // even when bOk is true.
                    response.code = String.valueOf(errorCode);
                    response.message = errorMessage;
                    mJSCallback.invoke(response);
                }
            }
        }

        @Override
        public void onGetUserInfo(boolean bOk, CnUserInfo cnUserInfo) {
            LogUtil.d(TAG, "onGetUserInfo, bOk: " + bOk + ", cnUserInfo: " + JSON.toJSONString(cnUserInfo));
            if (TYPE_USER_INFO == mType) {
                unregisterCallback();
                if (null != mJSCallback) {
                    // The user info is sent as data whatever bOk is, with bOk as the success flag.
                    WXResponse<CnUserInfo> response = new WXResponse<>(bOk);
                    response.data = cnUserInfo;
                    mJSCallback.invoke(response);
                }
            }
        }

        @Override
        public void onLogout(boolean bOk, int errorCode, String errorMessage) {
            LogUtil.d(TAG, "onLogout, bOk: " + bOk + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage);
            if (TYPE_LOGOUT == mType) {
                // Same one-shot handling as onLogin, keyed to a pending logout request.
                unregisterCallback();
                if (null != mJSCallback) {
                    WXResponse<Object> response = new WXResponse<>(bOk);
                    response.code = String.valueOf(errorCode);
                    response.message = errorMessage;
                    mJSCallback.invoke(response);
                }
            }
        }
    }
}
