/*
 * Stand-in for the sign-in SDK's set-up entry (CNLoginSDK). Sign-in is not rebuilt: the SDK keeps
 * the log switch and the environment (for its log), ignores the app key indexes and the login
 * style and, on initSDK, restores the session stored by SharePreUtil.
 */
package com.milavan.cnloginsdk;

import android.content.Context;
import android.util.Log;

import com.milavan.cnloginsdk.config.CNEvnEnum;
import com.milavan.cnloginsdk.config.CNLoginSytle;
import com.milavan.cnloginsdk.utils.SharePreUtil;

public class CNLoginSDK {

    private static final String TAG = "CnLoginSDK";

    private static CNLoginSDK sInstance;

    private final Context mContext;
    private boolean mLogOn;
    private CNEvnEnum mEnvironment = CNEvnEnum.ONLINE;

    private CNLoginSDK(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CNLoginSDK getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CNLoginSDK(context);
        }
        return sInstance;
    }

    /**
     * The application context the SDK was set up with, or null before getInstance.
     */
    public static synchronized Context getContext() {
        return sInstance == null ? null : sInstance.mContext;
    }

    public void setAppKeyIndex(int online, int prepare, int daily) {
    }

    public void turnOnLog() {
        mLogOn = true;
    }

    public void setEnvironment(CNEvnEnum environment) {
        mEnvironment = environment;
    }

    public void initSDK(String ttid, String version) {
        if (mLogOn) {
            Log.d(TAG, "initSDK, ttid: " + ttid + ", version: " + version + ", env: " + mEnvironment);
        }
        // Restores the stored account into the session manager.
        SharePreUtil.getCnFullInfo(mContext);
    }

    public void setCnLoginStyle(CNLoginSytle loginStyle) {
    }
}
