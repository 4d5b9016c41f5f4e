/*
 * Stand-in for the uploader SDK's global settings (Alibaba's file uploader used by remote logs).
 * Plain stand-in: it keeps the context, the app keys per environment and the dependency.
 */
package com.uploader.export;

import android.content.Context;
import android.util.SparseArray;

public class UploaderGlobal {

    private static Context sContext;
    private static final SparseArray<String> sElements = new SparseArray<>();
    private static Object sDependency;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void putElement(int environment, String appKey) {
        sElements.put(environment, appKey);
    }

    public static void putDependency(Object dependency) {
        sDependency = dependency;
    }
}
