/*
 * Stand-in for the sign-in SDK's login entry (CNLoginManager). Sign-in is not rebuilt: login
 * succeeds at once as a local account with a fresh session stored through SharePreUtil; user info
 * is the stored one; logout clears the session.
 */
package com.milavan.cnloginsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milavan.cnloginsdk.config.CNSessionManager;
import com.milavan.cnloginsdk.network.callback.CNCommonCallBack;
import com.milavan.cnloginsdk.network.callback.CnLoginCallback;
import com.milavan.cnloginsdk.network.callback.CnLogoutCallback;
import com.milavan.cnloginsdk.network.responseData.CnFullInfo;
import com.milavan.cnloginsdk.network.responseData.CnUserInfo;
import com.milavan.cnloginsdk.utils.SharePreUtil;

import java.util.Random;
import java.util.UUID;

public class CNLoginManager {

    private static final String TAG = "CnLoginSDK";

    public static final int ERROR_NOT_LOGIN = -1;

    public static void login(Context context, CnLoginCallback<String> callback) {
        CNLoginSDK.getInstance(context);
        Context app = CNLoginSDK.getContext();
        String sid = UUID.randomUUID().toString().replace("-", "");
        long accountId = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);

        CnUserInfo userInfo = new CnUserInfo();
        userInfo.setCnAccountId(accountId);
        userInfo.setNick("local" + accountId);
        JSONObject fullInfo = new JSONObject();
        fullInfo.put("cnAccountWLUserInfo", userInfo);
        fullInfo.put("cnAccountWLEmployeeInfos", new JSONArray());

        SharePreUtil.clear(app);
        SharePreUtil.setSid(app, sid);
        SharePreUtil.setCnAccountId(app, accountId);
        SharePreUtil.setCnFullInfo(app, fullInfo.toJSONString());
        SharePreUtil.getCnFullInfo(app);
        callback.onSuccess("login success");
    }

    public static void asyncCnUserInfo(Context context, CNCommonCallBack<CnUserInfo> callback) {
        CNLoginSDK.getInstance(context);
        CnFullInfo fullInfo = SharePreUtil.getCnFullInfo(CNLoginSDK.getContext());
        if (TextUtils.isEmpty(getCnSid()) || fullInfo == null || fullInfo.getCnUserInfo() == null) {
            callback.onFailure(ERROR_NOT_LOGIN, "not logged in");
        } else {
            callback.onSuccess(fullInfo.getCnUserInfo());
        }
    }

    public static void logout(CnLogoutCallback<Boolean> callback) {
        SharePreUtil.clear(CNLoginSDK.getContext());
        CNSessionManager.getInstance().setCnFullInfo(null);
        callback.onSuccess(true);
    }

    public static String getCnSid() {
        return CNSessionManager.getInstance().getCnSid();
    }

    /**
     * The account screens (such as "AccountList") are not part of the stand-in.
     */
    public static void navByScene(Context context, String scene) {
        Log.i(TAG, "navByScene, scene not available in the stand-in: " + scene);
    }
}
