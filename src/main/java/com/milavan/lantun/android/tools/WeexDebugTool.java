/*
 * Keeps Weex debug settings for a main and a sub target in one private preference file named
 * WeexDebug: a debug flag and IP for each, plus a biz code and port for the sub target. Each
 * setter logs the value and writes it with apply, which updates the in-memory value at once and
 * saves to disk in the background. Both mode getters also require AppUtil.isDebugMode, so a stored
 * flag has no effect when that returns false. The string getters return an empty string when
 * nothing was saved.
 */
package com.milavan.lantun.android.tools;

import android.app.Activity;
import android.content.SharedPreferences;

import com.milavan.lantun.android.LanTunApplication;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

public class WeexDebugTool {

    private static final String TAG = "WeexDebugTool";


    /**
     * These keys name entries within the WeexDebug file, and renaming one leaves earlier saved
     * values unreachable.
     */
    private static final String KEY_DEBUG_MODE_MAIN = "key_debug_mode_main";
    private static final String KEY_DEBUG_IP_MAIN = "key_debug_ip_main";
    private static final String KEY_DEBUG_MODE_SUB = "key_debug_mode_sub";
    private static final String KEY_DEBUG_BIZ_CODE_SUB = "key_debug_biz_code_sub";
    private static final String KEY_DEBUG_IP_SUB = "key_debug_ip_sub";
    private static final String KEY_DEBUG_PORT_SUB = "key_debug_port_sub";

    /**
     * This is built when the class is first used, so LanTunApplication.getInstance must already
     * return a context by then.
     */
    private static final SharedPreferences sSharedPreferences = LanTunApplication.getInstance()
            .getSharedPreferences("WeexDebug", Activity.MODE_PRIVATE);


    /**
     * Returns true only when the stored flag and AppUtil.isDebugMode are both true. An unset flag
     * counts as false.
     */
    public static boolean isDebugModeOfMain() {
        return sSharedPreferences.getBoolean(KEY_DEBUG_MODE_MAIN, false)
                && AppUtil.isDebugMode();
    }

    public static void setDebugModeOfMain(boolean isDebug) {
        LogUtil.d(TAG, "setDebugModeOfMain, enable: " + isDebug);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putBoolean(KEY_DEBUG_MODE_MAIN, isDebug);
        editor.apply();
    }

    /**
     * Returns an empty string when no IP was saved, so callers always get text rather than null.
     */
    public static String getDebugIpOfMain() {
        return sSharedPreferences.getString(KEY_DEBUG_IP_MAIN, "");
    }

    public static void setDebugIpOfMain(String ip) {
        LogUtil.d(TAG, "setDebugIpOfMain, ip: " + ip);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putString(KEY_DEBUG_IP_MAIN, ip);
        editor.apply();
    }

    public static boolean isDebugModeOfSub() {
        return sSharedPreferences.getBoolean(KEY_DEBUG_MODE_SUB, false)
                && AppUtil.isDebugMode();
    }

    public static void setDebugModeOfSub(boolean isDebug) {
        LogUtil.d(TAG, "setDebugModeOfSub, enable: " + isDebug);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putBoolean(KEY_DEBUG_MODE_SUB, isDebug);
        editor.apply();
    }

    public static String getDebugBizCodeOfSub() {
        return sSharedPreferences.getString(KEY_DEBUG_BIZ_CODE_SUB, "");
    }

    public static void setDebugBizCodeOfSub(String bizCode) {
        LogUtil.d(TAG, "setDebugBizCodeOfSub, bizCode: " + bizCode);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putString(KEY_DEBUG_BIZ_CODE_SUB, bizCode);
        editor.apply();
    }

    public static String getDebugIpOfSub() {
        return sSharedPreferences.getString(KEY_DEBUG_IP_SUB, "");
    }

    public static void setDebugIpOfSub(String ip) {
        LogUtil.d(TAG, "setDebugIpOfSub, ip: " + ip);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putString(KEY_DEBUG_IP_SUB, ip);
        editor.apply();
    }

    /**
     * The port is kept as the text that was saved, not parsed as a number.
     */
    public static String getDebugPortOfSub() {
        return sSharedPreferences.getString(KEY_DEBUG_PORT_SUB, "");
    }

    public static void setDebugPortOfSub(String port) {
        LogUtil.d(TAG, "setDebugPortOfSub, port: " + port);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putString(KEY_DEBUG_PORT_SUB, port);
        editor.apply();
    }


}
