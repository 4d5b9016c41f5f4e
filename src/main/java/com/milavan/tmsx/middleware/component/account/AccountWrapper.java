/*
 * Sets up the login SDK once per process and turns its asynchronous login, user-info and logout
 * results into calls on a single AccountListener. initialize builds the singleton only on its
 * first call, so later calls keep the first application and listener, but every call re-runs
 * initAccount. initAccount stores the password login mode in preferences and then configures the
 * SDK keys, logging, a stage-based environment and SDK init. login, getUserInfo and logout are
 * package-private; each passes one of the stored callback fields to CNLoginManager. A successful
 * login starts getUserInfo by itself, so the listener gets onLogin and then onGetUserInfo, and
 * getInstance returns null until initialize has run.
 */
package com.milavan.tmsx.middleware.component.account;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.milavan.cnloginsdk.CNLoginManager;
import com.milavan.cnloginsdk.CNLoginSDK;
import com.milavan.cnloginsdk.config.CNEvnEnum;
import com.milavan.cnloginsdk.network.callback.CNCommonCallBack;
import com.milavan.cnloginsdk.network.callback.CnLoginCallback;
import com.milavan.cnloginsdk.network.callback.CnLogoutCallback;
import com.milavan.cnloginsdk.network.responseData.CnUserInfo;
import com.milavan.tmsx.middleware.component.init.SecurityGuardWrapper;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;

/**
 * 账号 Wrapper
 */
public class AccountWrapper {

    private static final String TAG = "AccountWrapper";

    /**
     * Assigned only inside the synchronized initialize, under the class lock.
     */
    private static AccountWrapper mInstance;

    private Application mApplication;
    private AccountListener mListener;

    /**
     * 初始化
     *
     * @param application    Application
     * @param accountListener 监听器
     */
    public synchronized static void initialize(Application application, AccountListener accountListener) {
        // A second call with another application or listener is ignored here, yet initAccount
        // below still runs again.
        if (mInstance == null) {
            mInstance = new AccountWrapper(application, accountListener);
        }
        mInstance.initAccount();
    }

    /**
     * 构造"账号" Wrapper
     *
     * @param application    Application
     * @param accountListener 监听器
     */
    private AccountWrapper(Application application, AccountListener accountListener) {
        mApplication = application;
        mListener = accountListener;
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static AccountWrapper getInstance() {
        return mInstance;
    }

    /**
     * 初始化账号管理
     */
    private void initAccount() {
        LogUtil.d(TAG, "initAccount");

        // The login mode is written first, then the SDK is set up.
        initLoginMode();
        initLoginSdk();
    }

    /**
     * 设置密码登录模式
     */
    private void initLoginMode() {
        LogUtil.d(TAG, "initLoginMode");
        // Writes the login type into the private "userinfo" preferences; commit writes to storage
        // synchronously on the calling thread.
        SharedPreferences sharedPreferences = mApplication.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_type", "password");
        editor.commit();
    }

    /**
     * 初始化登录 SDK
     */
    private void initLoginSdk() {
        LogUtil.d(TAG, "initLoginSdk");
        // Passes the three key indexes from SecurityGuardWrapper in the order online, pre-online,
        // daily.
        CNLoginSDK.getInstance(mApplication).setAppKeyIndex(SecurityGuardWrapper.KEY_INDEX_ONLINE,
                SecurityGuardWrapper.KEY_INDEX_PRE_ONLINE, SecurityGuardWrapper.KEY_INDEX_DAILY);
        CNLoginSDK.getInstance(mApplication).turnOnLog();
        // The environment is set before initSDK, which receives the ttid and the app version name.
        CNLoginSDK.getInstance(mApplication).setEnvironment(getCNEvn());
        CNLoginSDK.getInstance(mApplication).initSDK(AppUtil.getTtid(), AppUtil.getVersionName(mApplication));
    }

    /**
     * 获取环境对应的登录环境
     *
     * @return CNEvnEnum
     */
    private CNEvnEnum getCNEvn() {
        StageUtil.Stage stage = StageUtil.getStage();
        // The three known stages map one to one; any other stage falls back to the DAILY
        // environment.
        switch (stage) {
            case ONLINE:
                return CNEvnEnum.ONLINE;
            case PREPARE:
                return CNEvnEnum.PREPARE;
            case DAILY:
                return CNEvnEnum.DAILY;
            default:
                return CNEvnEnum.DAILY;
        }
    }

    /**
     * 登录
     */
    void login() {
        LogUtil.d(TAG, "login");
        // The result arrives asynchronously in mCNLoginResultCallback.
        CNLoginManager.login(mApplication, mCNLoginResultCallback);
    }

    /**
     * 获取用户信息
     */
    void getUserInfo() {
        LogUtil.d(TAG, "getUserInfo");
        // The result arrives in mCNUserInfoCallback, which is also used after each successful
        // login.
        CNLoginManager.asyncCnUserInfo(mApplication, mCNUserInfoCallback);
    }

    /**
     * 登出
     */
    void logout() {
        LogUtil.d(TAG, "logout");
        CNLoginManager.logout(mCNLogoutResultCallback);
    }

    /**
     * 登录结果回调
     */
    private CnLoginCallback mCNLoginResultCallback = new CnLoginCallback<String>() {

        // On success the listener gets code 0 and the SDK message, and then a user-info fetch
        // starts.
        @Override
        public void onSuccess(String message) {
            LogUtil.d(TAG, "doCNLogin onSuccess, message: " + message + ", sessionId: " + CNLoginManager.getCnSid());
            notifyLoginResult(true, 0, message);
            // 登录成功拉取用户信息
            getUserInfo();
        }

        // On failure only the SDK code and message go to the listener; no user info is requested.
        @Override
        public void onFailure(int errorCode, String errorMessage) {
            LogUtil.e(TAG, "doCNLogin onFailure, errorCode: " + errorCode + ", errorMessage: " + errorMessage);
            notifyLoginResult(false, errorCode, errorMessage);
        }
    };

    /**
     * 拉取用户信息回调
     */
    private CNCommonCallBack mCNUserInfoCallback = new CNCommonCallBack<CnUserInfo>() {
        @Override
        public void onSuccess(CnUserInfo cnUserInfo) {
            LogUtil.d(TAG, "getUserInfo onSuccess, cnUserInfo: " + JSON.toJSONString(cnUserInfo));
            notifyGetCnUserInfoResult(true, cnUserInfo);
        }

        // On failure the listener gets false with null info; the error code and message are only
        // logged.
        @Override
        public void onFailure(int error, String message) {
            LogUtil.e(TAG, "getUserInfo onFailure, errorCode: " + error + ", errorMessage: " + message);
            notifyGetCnUserInfoResult(false, null);
        }
    };

    /**
     * 登出回调
     */
    private CnLogoutCallback mCNLogoutResultCallback = new CnLogoutCallback<Boolean>() {

        // Reports code 0 and the literal "success" whatever Boolean the SDK passes; that value is
        // only logged.
        @Override
        public void onSuccess(Boolean success) {
            LogUtil.d(TAG, "logout onSuccess, success: " + success);
            notifyLogoutResult(true, 0, "success");
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            LogUtil.e(TAG, "logout onFailure, errorCode: " + errorCode + ", errorMessage: " + errorMessage);
            notifyLogoutResult(false, errorCode, errorMessage);
        }
    };


    /**
     * 通知登录结果
     *
     * @param bOk          是否成功
     * @param errorCode    错误码
     * @param errorMessage 描述
     */
    private void notifyLoginResult(boolean bOk, int errorCode, String errorMessage) {
        // The listener comes only from the constructor; when it is null, every result is dropped.
        if (mListener != null) {
            mListener.onLogin(bOk, errorCode, errorMessage);
        }
    }

    /**
     * 通知获取用户结果
     *
     * @param bOk        是否成功
     * @param cnUserInfo 用户信息
     */
    private void notifyGetCnUserInfoResult(boolean bOk, CnUserInfo cnUserInfo) {
        if (mListener != null) {
            mListener.onGetUserInfo(bOk, cnUserInfo);
        }
    }

    /**
     * 通知登出结果
     *
     * @param bOk          是否成功
     * @param errorCode    错误码
     * @param errorMessage 描述
     */
    private void notifyLogoutResult(boolean bOk, int errorCode, String errorMessage) {
        if (mListener != null) {
            mListener.onLogout(bOk, errorCode, errorMessage);
        }
    }

    /**
     * 登录状态监听器
     */
    public interface AccountListener {

        /**
         * 登录结果
         *
         * @param bOk          是否成功
         * @param errorCode    错误码
         * @param errorMessage 描述
         */
        void onLogin(boolean bOk, int errorCode, String errorMessage);

        /**
         * 获取用户信息结果
         *
         * @param bOk      是否成功
         * @param userInfo 用户信息
         */
        void onGetUserInfo(boolean bOk, CnUserInfo userInfo);

        /**
         * 登出结果
         *
         * @param bOk          是否成功
         * @param errorCode    错误码
         * @param errorMessage 描述
         */
        void onLogout(boolean bOk, int errorCode, String errorMessage);
    }
}
