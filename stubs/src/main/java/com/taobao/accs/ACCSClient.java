/*
 * Stand-in for ACCS's client (Alibaba's persistent push connection). Plain stand-in: no
 * connection is made; binding the app and a user succeeds at once (code 200) and the bound user
 * is kept.
 */
package com.taobao.accs;

import android.content.Context;

public class ACCSClient {

    private static ACCSClient sClient;

    private IAppReceiver mAppReceiver;
    private String mUserId;

    private ACCSClient() {
    }

    public static void setEnvironment(Context context, int environment) {
        // the stand-in makes no connection, so it needs no environment
    }

    public static synchronized void init(Context context, AccsClientConfig config) throws AccsException {
        if (context == null || config == null) {
            throw new AccsException("params error");
        }
        sClient = new ACCSClient();
    }

    public static synchronized ACCSClient getAccsClient() throws AccsException {
        if (sClient == null) {
            throw new AccsException("not initialized");
        }
        return sClient;
    }

    public void bindApp(String ttid, IAppReceiver appReceiver) {
        mAppReceiver = appReceiver;
        if (appReceiver != null) {
            appReceiver.onBindApp(200);
        }
    }

    public void bindUser(String userId, boolean force) {
        mUserId = userId;
        if (mAppReceiver != null) {
            mAppReceiver.onBindUser(userId, 200);
        }
    }

    public void unbindUser() {
        mUserId = null;
        if (mAppReceiver != null) {
            mAppReceiver.onUnbindUser(200);
        }
    }

    /**
     * The user bound to the connection, or null.
     */
    public String getUserId() {
        return mUserId;
    }
}
