/*
 * Single process-wide account state holder; AliMiddleWare passes it to AccountWrapper as the
 * listener for every login result. login, refreshUserInfo and logout forward to AccountWrapper,
 * and the answers return through onLogin, onGetUserInfo and onLogout. Those methods update the
 * cached CnUserInfo, set the push user id, send app-wide broadcasts and notify every callback
 * registered under a string key. The id getters read the SDK session directly on each call instead
 * of using the cache. All callback-map access is guarded by the map's own lock.
 */
package com.milavan.tmsx.middleware.component.account;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.milavan.cnloginsdk.CNLoginManager;
import com.milavan.cnloginsdk.config.CNSessionManager;
import com.milavan.cnloginsdk.network.responseData.CnLoginInfo;
import com.milavan.cnloginsdk.network.responseData.CnUserInfo;
import com.milavan.tmsx.middleware.AliMiddleWare;
import com.milavan.tmsx.middleware.component.init.AccsAgooWrapper;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;

import java.util.HashMap;
import java.util.Map;

public class UserManager implements AccountWrapper.AccountListener {

    private static final String TAG = "UserManager";

    /**
     * ACTION_LOGIN_FAIL broadcasts carry the error code and message under the two KEY_ extras
     * below; ACTION_LOGIN_SUCCESS carries no extras.
     */
    public static final String ACTION_LOGIN_SUCCESS = "action_login_success";
    public static final String ACTION_LOGIN_FAIL = "action_login_fail";
    public static final String KEY_LOGIN_ERROR_CODE = "key_login_error_code";
    public static final String KEY_LOGIN_ERROR_MSG = "key_login_error_msg";

    /**
     * Set only by a successful user-info fetch and cleared on logout; stays null until then.
     */
    private CnUserInfo mUserInfo;

    /**
     * Keyed by a caller-chosen string, so registering the same key again replaces the earlier
     * callback.
     */
    private final HashMap<String, UserManagerCallback> mCallbacks = new HashMap<>();

    public static UserManager getInstance() {
        // The holder class is initialized on first access, and JVM class initialization creates
        // exactly one instance.
        return SingletonHolder.instance;
    }

    private UserManager() {
        // 单例
    }

    /**
     * 登录
     */
    public void login() {
        LogUtil.d(TAG, "login");
        // AccountWrapper.getInstance returns null before AccountWrapper.initialize, so these calls
        // require middleware initialization first.
        AccountWrapper.getInstance().login();
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        LogUtil.d(TAG, "refreshUserInfo");
        AccountWrapper.getInstance().getUserInfo();
    }

    /**
     * 登出
     */
    public void logout() {
        LogUtil.d(TAG, "logout");
        AccountWrapper.getInstance().logout();
    }


    @Override
    public void onLogin(boolean bOk, int errorCode, String errorMsg) {
        LogUtil.d(TAG, "onLogin, bOk: " + bOk + ", errorCode: " + errorCode + ", errorMessage: " + errorMsg);

        //登录成功后将登录的用户id设置到推送中
        if (bOk) {
            // The push user id comes from getCnUserId, i.e. the employee id for employee logins,
            // otherwise the account id.
            AccsAgooWrapper.getInstance().setUserId(getCnUserId());
        } else {
            // 登录失败时全局广播发送登录失败事件
            Intent intent = new Intent(ACTION_LOGIN_FAIL);
            intent.putExtra(KEY_LOGIN_ERROR_CODE, errorCode);
            intent.putExtra(KEY_LOGIN_ERROR_MSG, errorMsg);
            AliMiddleWare.getApp().sendBroadcast(intent);
        }

        // Callbacks are told in both cases, after the push id or failure broadcast.
        notifyUserLogin(bOk, errorCode, errorMsg);
    }

    @Override
    public void onGetUserInfo(boolean bOk, CnUserInfo userInfo) {
        LogUtil.d(TAG, "onGetUserInfo, bOk: " + bOk + ", cnUserInfo: " + JSON.toJSONString(userInfo));
        if (bOk) {
            // The login-success broadcast depends on user info arriving, not on the login result
            // itself; callbacks are notified before it goes out.
            mUserInfo = userInfo;
            notifyUserInfoUpdate();
            // 获取用户信息成功时全局广播发送登录成功事件
            Intent intent = new Intent(ACTION_LOGIN_SUCCESS);
            AliMiddleWare.getApp().sendBroadcast(intent);
        } else {
            //Only for daily
            if (StageUtil.Stage.DAILY == StageUtil.getStage()) {
                Intent intent = new Intent(ACTION_LOGIN_SUCCESS);
                AliMiddleWare.getApp().sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onLogout(boolean bOk, int errorCode, String errorMessage) {
        LogUtil.d(TAG, "onLogout, bOk: " + bOk + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage);

        // Cleared whatever bOk is, so callbacks first get onGetUserInfo(false, null) and then
        // onLogout.
        mUserInfo = null;
        notifyUserInfoUpdate();
        notifyUserLogout(bOk, errorCode, errorMessage);
    }

    /**
     * 获取 Session ID
     *
     * @return Session ID
     */
    public String getSessionId() {
        String sessionId = CNLoginManager.getCnSid();
        LogUtil.d(TAG, "getSessionId, sessionId: " + sessionId);
        return sessionId;
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    public CnUserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * 获取手机号码
     *
     * @return 手机号码
     */
    public String getMobile() {
        // Returns an empty string when no user info is cached.
        return (mUserInfo != null) ? mUserInfo.getMobile() : "";
    }

    /**
     * 判断是否为员工账号
     *
     * @return 是否员工账号
     */
    public boolean isEmployee() {
        // Read from the SDK session on each call rather than from mUserInfo.
        CnLoginInfo cnLoginInfo = CNSessionManager.getInstance().getCnLoginInfo();
        LogUtil.d(TAG, "isEmployee cnLoginInfo: " + JSON.toJSONString(cnLoginInfo));
        if (cnLoginInfo == null) {
            LogUtil.e(TAG, "isEmployee cnLoginInfo fail");
            return false;
        } else {
            Map cnLoginInfoExt = cnLoginInfo.getExt();
            // True only if the ext map has the key and its value's text parses as true, ignoring
            // case; e.g. "TRUE" gives true, "1" gives false.
            return cnLoginInfoExt != null &&
                    cnLoginInfoExt.containsKey("employeeAccountLogin") &&
                    Boolean.parseBoolean(cnLoginInfoExt.get("employeeAccountLogin").toString());
        }
    }

    /**
     * 获取员工 Id
     *
     * @return Employee Id
     */
    public String getEmployeeId() {
        CnLoginInfo cnLoginInfo = CNSessionManager.getInstance().getCnLoginInfo();
        if (cnLoginInfo == null) {
            LogUtil.e(TAG, "getEmployeeId cnLoginInfo fail");
            return "";
        } else {
            // Converted with String.valueOf, so the returned text is whatever the session's
            // employee id prints as.
            return String.valueOf(cnLoginInfo.getEmployeeId());
        }
    }

    /**
     * 获取账户 Id
     *
     * @return Account Id
     */
    public String getAccountId() {
        CnLoginInfo cnLoginInfo = CNSessionManager.getInstance().getCnLoginInfo();
        if (cnLoginInfo == null) {
            LogUtil.e(TAG, "getAccountId cnLoginInfo fail");
            return "";
        } else {
            return String.valueOf(cnLoginInfo.getCnAccountId());
        }
    }

    /**
     * 获取用户 Id
     *
     * @return User Id
     */
    public String getCnUserId() {
        CnLoginInfo cnLoginInfo = CNSessionManager.getInstance().getCnLoginInfo();
        if (cnLoginInfo == null) {
            LogUtil.e(TAG, "getCnUserId cnLoginInfo fail");
            return "";
        } else {
            // isEmployee and the id getters each read the session again.
            if (isEmployee()) {
                return getEmployeeId();
            } else {
                LogUtil.d(TAG, "getCnUserId accountId: " + cnLoginInfo.getCnAccountId());
                return getAccountId();
            }
        }
    }

    /**
     * 注册用户信息更新回调
     *
     * @param key    标志
     * @param callback 回调
     */
    public void registerUserInfoCallback(String key, UserManagerCallback callback) {
        // Registration and removal share the lock used by the notify loops, so neither can
        // interleave with a notification from another thread.
        synchronized (mCallbacks) {
            mCallbacks.put(key, callback);
        }
    }

    /**
     * 反注册用户信息更新回调
     *
     * @param key 标志
     */
    public void unregisterUserInfoCallback(String key) {
        synchronized (mCallbacks) {
            mCallbacks.remove(key);
        }
    }

    /**
     * 通知用户登录
     *
     * @param bOk          是否成功
     * @param errorCode    错误码
     * @param errorMessage 描述
     */
    private void notifyUserLogin(boolean bOk, int errorCode, String errorMessage) {
        synchronized (mCallbacks) {
            // Iterates a copy, so a callback may register or unregister on this same thread, which
            // already holds the lock, without breaking the loop; callbacks run while the lock is
            // held.
            for (Map.Entry<String, UserManagerCallback> entry : new HashMap<>(mCallbacks).entrySet()) {
                UserManagerCallback callback = entry.getValue();
                if (callback != null) {
                    callback.onLogin(bOk, errorCode, errorMessage);
                }
            }
        }
    }

    /**
     * 通知用户信息更新
     */
    private void notifyUserInfoUpdate() {
        synchronized (mCallbacks) {
            for (Map.Entry<String, UserManagerCallback> entry : new HashMap<>(mCallbacks).entrySet()) {
                UserManagerCallback callback = entry.getValue();
                if (callback != null) {
                    // The success flag is derived from the cache, e.g. after logout every callback
                    // gets false with null.
                    callback.onGetUserInfo(mUserInfo != null, mUserInfo);
                }
            }
        }
    }

    /**
     * 通知用户登出
     *
     * @param bOk          是否成功
     * @param errorCode    错误码
     * @param errorMessage 描述
     */
    private void notifyUserLogout(boolean bOk, int errorCode, String errorMessage) {
        synchronized (mCallbacks) {
            for (Map.Entry<String, UserManagerCallback> entry : new HashMap<>(mCallbacks).entrySet()) {
                UserManagerCallback callback = entry.getValue();
                if (callback != null) {
                    callback.onLogout(bOk, errorCode, errorMessage);
                }
            }
        }
    }


    /**
     * 用户管理器登录状态监听器
     */
    public interface UserManagerCallback extends AccountWrapper.AccountListener {

    }

    private static final class SingletonHolder {
        private static final UserManager instance = new UserManager();
    }
}
