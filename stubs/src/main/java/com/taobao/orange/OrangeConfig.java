/*
 * Stand-in for Orange (Alibaba's remote configuration service). It keeps custom config per
 * namespace, filled from the setting (system property) "orange.NAMESPACE" or by setCustomConfig;
 * a registered listener is called once per namespace on the main thread after registration, as
 * the real service does after its first fetch.
 */
package com.taobao.orange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrangeConfig {

    private static final OrangeConfig sInstance = new OrangeConfig();

    private final Map<String, String> mCustomConfigs = new ConcurrentHashMap<>();

    public static OrangeConfig getInstance() {
        return sInstance;
    }

    public void init(Context context, OConfig config) {
        // the stand-in fetches nothing, so it needs no such setting
    }

    public void setCustomConfig(String namespace, String config) {
        mCustomConfigs.put(namespace, config);
    }

    public String getCustomConfig(String namespace, String defaultValue) {
        String config = mCustomConfigs.get(namespace);
        if (config == null) {
            config = System.getProperty("orange." + namespace);
        }
        return config != null ? config : defaultValue;
    }

    public void registerListener(final String[] namespaces, final OConfigListener listener, boolean append) {
        if (namespaces == null || listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String namespace : namespaces) {
                    Map<String, String> args = new HashMap<>();
                    args.put("fromCache", "false");
                    listener.onConfigUpdate(namespace, args);
                }
            }
        });
    }
}
