/*
 * Stand-in for the uploader SDK's global settings (Alibaba's file uploader used by remote logs).
 * Plain stand-in: it uploads nothing, so it ignores the context, the app keys per environment
 * and the dependency.
 */
package com.uploader.export;

import android.content.Context;

public class UploaderGlobal {

    public static void setContext(Context context) {
    }

    public static void putElement(int environment, String appKey) {
    }

    public static void putDependency(Object dependency) {
    }
}
