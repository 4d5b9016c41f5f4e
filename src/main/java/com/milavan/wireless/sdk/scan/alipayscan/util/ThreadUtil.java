/*
 * Lazily creates one Handler bound to the main looper and returns that same instance on every
 * later call, for posting work to the UI thread.
 */
package com.milavan.wireless.sdk.scan.alipayscan.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    private static Handler mainHandler;

    public static Handler getMainHandler() {
        if(mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
            return mainHandler;
        }else{
            return mainHandler;
        }
    }

}
