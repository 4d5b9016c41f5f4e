/*
 * Stand-in for the Alipay scan service's logger: lines go to android.util.Log.
 */
package com.alipay.mobile.bqcscanservice;

import android.util.Log;

public class MPaasLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
