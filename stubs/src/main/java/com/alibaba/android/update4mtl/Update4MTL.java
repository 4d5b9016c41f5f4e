/*
 * Stand-in for the update library's entry (Update4MTL). It asks an update server whose base URL
 * is the setting (system property) "update4mtl.server" and hands the answer to the callback on
 * the main thread; with no server reachable the answer is not a network success (no update).
 * It logs through the "common_logger" service of the registered proxy.
 */
package com.alibaba.android.update4mtl;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.anynetwork.core.ANResponse;
import com.alibaba.android.anynetwork.plugin.allinone.AllInOneANService;
import com.alibaba.android.common.ILogger;
import com.alibaba.android.common.ServiceProxyBase;
import com.alibaba.android.common.ServiceProxyFactory;
import com.alibaba.android.update.IUpdateCallback;

import java.util.Map;

public class Update4MTL {

    private static final Update4MTL sInstance = new Update4MTL();

    private String mDownloadDirectory;
    private boolean mSilentOn;
    private String mAppKey;
    private int mEnv;
    private AllInOneANService mNetworkService;

    public static Update4MTL getInstance() {
        return sInstance;
    }

    public Update4MTL setDownloadDirectory(Context context, String directory) {
        mDownloadDirectory = directory;
        return this;
    }

    public Update4MTL switchSilentOn(Context context, boolean on) {
        mSilentOn = on;
        return this;
    }

    public String getDownloadDirectory() {
        return mDownloadDirectory;
    }

    public boolean isSilentOn() {
        return mSilentOn;
    }

    /**
     * Logs through the registered proxy's "common_logger"; nothing is logged without one.
     */
    public static void log(String tag, String msg, boolean error) {
        ServiceProxyBase proxy = ServiceProxyFactory.getProxy();
        ILogger logger = proxy == null ? null : (ILogger) proxy.getService("common_logger");
        if (logger != null && error) {
            logger.loge(tag, msg);
        } else if (logger != null) {
            logger.logi(tag, msg);
        }
    }

    public void init(Context context, String appSecret, String appKey, int env, String networkType,
                     AllInOneANService networkService) {
        mAppKey = appKey;
        mEnv = env;
        mNetworkService = networkService;
    }

    public void execute(final Context context, UpdateRequestParams params, final IUpdateCallback callback) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = null;
        }
        Uri.Builder url = Uri.parse(System.getProperty("update4mtl.server", "http://127.0.0.1:1/"))
                .buildUpon()
                .appendQueryParameter("appKey", mAppKey)
                .appendQueryParameter("version", version)
                .appendQueryParameter("env", String.valueOf(mEnv));
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        final String requestUrl = url.build().toString();
        log("Update4MTL", "execute, url: " + requestUrl, false);
        final AllInOneANService service = mNetworkService != null ? mNetworkService : new AllInOneANService(context);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callback.onPreExecute(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ANResponse response = service.get(requestUrl);
                callback.execute(context, response);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute(context, response);
                    }
                });
            }
        }, "Update4MTL").start();
    }
}
