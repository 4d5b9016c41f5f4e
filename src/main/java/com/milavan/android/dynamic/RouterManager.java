/*
 * Keeps a per-business weex version map and turns URLs into Intents for the container activities.
 * initialize stores the business list, seeds each code's version with its default, registers a
 * receiver for an internal completion broadcast, and subscribes to remote config updates for every
 * code. Each update may replace a version through WeexVersionGetter, and once enough updates have
 * arrived, the broadcast marks the router initialized and fires the callback. openUrl and
 * getWeexUrlHost then use the map and the current stage to build page locations, so a URL opened
 * before the updates arrive uses the default version.
 */
package com.milavan.android.dynamic;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.activity.BaseActivity;
import com.milavan.android.dynamic.data.BizInfo;
import com.milavan.android.dynamic.h5.H5Constant;
import com.milavan.android.dynamic.h5.activity.H5ContainerActivity;
import com.milavan.android.dynamic.weex.activity.WeexContainerActivity;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterManager {

    private static final String TAG = "RouterManager";
    private InitBroadcastReceiver mInitReceiver;
    private InitCallback mInitCallback;

    private static final String ACTION_INITIALIZE_COMPLETED = "action_initialize_completed";

    private int configUpdateCount = 0;
    private int listenerGeneration = 0;
    /**
     * volatile so that a read through isInit() on any thread sees the receiver's write.
     */
    private volatile boolean isInit = false;
    private List<BizInfo> bizInfoList = new ArrayList<>();
    /**
     * Maps each business code to its weex version: defaults come from initialize and are replaced
     * by versions from config updates; getWeexUrlHost reads it.
     */
    private Map<String, String> versionMap = new HashMap<>();

    private RouterManager() {

    }

    public static RouterManager getInstance() {

        return SingletonHolder.instance;
    }

    // 懒加载初始化
    private static final class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, so class loading creates the
         * instance lazily and thread-safely without locks.
         */
        private static RouterManager instance = new RouterManager();
    }
    
    /**
     * GlobalHolder must already hold the Application, because receiver registration reads it from
     * there; calling this again reseeds the map and restarts counting for the new list.
     */
    public void initialize(Application app, List<BizInfo> bizInfoList) {
        LogUtil.d(TAG, "initialize, bizInfoList: " + JSON.toJSONString(bizInfoList));
        this.bizInfoList = bizInfoList;
        initVersionList(app);
    }

    private void initVersionList(final Application app) {
        LogUtil.d(TAG, "initVersionList");
        // The receiver is registered before the config listener, so a completion broadcast sent
        // from the listener's callbacks finds it in place.
        startInitializeReceiver();

        configUpdateCount = 0;
        // Clearing first drops the versions of codes that are not in the new list.
        versionMap.clear();

        final int bizSize = bizInfoList.size();
        List<String> configKeyList = new ArrayList<>();
        for (BizInfo bizInfo : bizInfoList) {
            configKeyList.add(bizInfo.getBizCode());
            // Seeding with the default gives getWeexVersion a value before any remote config
            // arrives.
            versionMap.put(bizInfo.getBizCode(), bizInfo.getDefaultWeexVersion());
        }

        // Completion is broadcast once the callback has run bizSize times, whichever keys those
        // callbacks were for. Later updates push the count past bizSize and never broadcast again.
        // With an empty list bizSize is 0, so no broadcast happens and isInit stays false.
        // A listener of an earlier initialize stays registered but ignores its updates.
        final int generation = ++listenerGeneration;
        OrangeConfig.getInstance().registerListener(configKeyList.toArray(new String[bizSize]), new OConfigListener() {
            @Override
            public void onConfigUpdate(String configKey, Map<String, String> configMap) {
                if (generation != listenerGeneration) {
                    return;
                }
                String configJsonStr = OrangeConfig.getInstance().getCustomConfig(configKey, "");
                LogUtil.d(TAG, "initVersionList, onConfigUpdate, config: " + configJsonStr);
                // An empty config, or a null version from the parser, keeps the seeded or earlier
                // version for that code.
                if (!TextUtils.isEmpty(configJsonStr)) {
                    String version = WeexVersionGetter.getInstance().getWeexVersion(configJsonStr);
                    if (!TextUtils.isEmpty(version)) {
                        BizInfo bizInfo = findBizInfo(configKey);
                        versionMap.put(bizInfo.getBizCode(), version);
                    }
                }
                configUpdateCount++;
                if (configUpdateCount == bizSize) {
                    LogUtil.d(TAG, "initVersionList, onConfigUpdate versionMap: " + JSON.toJSONString(versionMap));
                    // 标识初始化完毕
                    Intent intent = new Intent(ACTION_INITIALIZE_COMPLETED);
                    app.sendBroadcast(intent);
                }
            }
        }, true);
    }

    public void setInitCallback(InitCallback initCallback) {
        mInitCallback = initCallback;
    }

    public boolean isInit() {

        return isInit;
    }

    private class InitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "onReceive, action: " + intent.getAction());
            // Only the completion action is acted on; the receiver is then unregistered and
            // dropped, so a later initialize registers a fresh one.
            if (ACTION_INITIALIZE_COMPLETED.equals(intent.getAction())) {
                LogUtil.d(TAG, "onReceive, init completed");
                isInit = true;
                stopInitializeReceiver();
                if (mInitCallback != null) {
                    mInitCallback.onInitDone();
                }
            }
        }
    }

    private void startInitializeReceiver() {
        LogUtil.d(TAG, "startInitializeReceiver");
        // A receiver is created only when none is held; stopInitializeReceiver clears the field
        // after completion.
        if (mInitReceiver == null) {
            mInitReceiver = new InitBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INITIALIZE_COMPLETED);
        Application app = GlobalHolder.getApplication();
        app.registerReceiver(mInitReceiver, filter);
    }

    private void stopInitializeReceiver() {
        LogUtil.d(TAG, "stopInitializeReceiver");
        if (mInitReceiver != null) {
            Application app = GlobalHolder.getApplication();
            app.unregisterReceiver(mInitReceiver);
            mInitReceiver = null;
        }
    }

    /**
     * Cuts off the query string to get the router key, so "page?x=1" gives "page"; the full URL
     * still goes to the H5 container.
     */
    public Intent openH5(Context context, String url) {
        String actionKey = url;
        if (url.contains("?")) {
            actionKey = url.substring(0, url.indexOf("?"));
        }
        LogUtil.d(TAG, "openH5, url: " + url + ", routerKey: " + actionKey);
        Intent intent = new Intent(context, H5ContainerActivity.class);
        intent.putExtra(H5Constant.KEY_H5_URL, url);
        intent.putExtra(BaseActivity.KEY_ROUTER_KEY, actionKey);
        return intent;
    }

    public Intent openUrl(Context context, String url, String bizCode) {
        LogUtil.d(TAG, "openUrl, url: " + url + ", bizCode: " + bizCode);
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Three targets: a URL starting with "http" (which includes "https") opens the weex
        // container as given; another URL containing "://" becomes an implicit Intent with that
        // data; anything else is treated as a relative path and prefixed with the business host.
        String actionKey = url;
        if (url.contains("?")) {
            actionKey = url.substring(0, url.indexOf("?"));
        }

        if (!url.startsWith("http")) {
            // 说明是协议，采取隐式调用
            if (url.contains("://")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.putExtra(BaseActivity.KEY_ROUTER_KEY, actionKey);
                return intent;
            }
            // Example: path "index.js", bizCode "/shop", ONLINE stage and version "1.2.3" give the
            // weex.host value + "shop/1.2.3/index.js"; an unknown bizCode makes the prefix empty.
            url = getWeexUrlHost(bizCode) + url;
        }

        Intent intent = new Intent(context, WeexContainerActivity.class);
        intent.putExtra("key_biz_code", bizCode);
        intent.putExtra("key_weex_url", url);
        intent.putExtra(BaseActivity.KEY_ROUTER_KEY, actionKey);
        LogUtil.d(TAG, "openUrl, bizCode: " + bizCode + ", weexUrl: " + url + ", routerKey: " + actionKey);
        return intent;
    }

    public String getWeexVersion(String bizCode) {
        return versionMap.get(bizCode);
    }

    /**
     * Debug entries point at a build server at their own ip and port; otherwise the host depends
     * on the stage. Returns an empty string for an unknown bizCode, and null for a stage outside
     * the three cases below.
     */
    public String getWeexUrlHost(String bizCode) {
        String url = null;

        BizInfo bizInfo = findBizInfo(bizCode);
        if (bizInfo == null) {
            LogUtil.e(TAG, "getWeexUrlHost fail");
            return "";
        }

        if (bizInfo.isDebug()) {
            return String.format("http://%s:%d/build/", bizInfo.getIp(), bizInfo.getPort());
        }
        String version = getWeexVersion(bizCode);
        // Settings (system properties weex.host.dev, weex.host) may point the hosts at another server.
        switch (StageUtil.getStage()) {
            case DAILY: {
                // 日常环境
                url = System.getProperty("weex.host.dev", "https://dev.g.alicdn.com/") + formatBizCode(bizCode) + version + "/";
                break;
            }
            case PREPARE: {
                // 预发环境
                url = System.getProperty("weex.host.dev", "https://dev.g.alicdn.com/") + formatBizCode(bizCode) + version + "/";
                break;
            }
            case ONLINE: {
                // 线上环境
                url = System.getProperty("weex.host", "https://g.alicdn.com/") + formatBizCode(bizCode) + version + "/";
                break;
            }
        }
        return url;
    }

    /**
     * Strips one leading slash and ensures a trailing slash, so "/shop" and "shop" both give
     * "shop/".
     */
    private String formatBizCode(String bizCode) {
        String str = bizCode;
        if (bizCode.startsWith("/")) {
            str = bizCode.substring(1);
        }
        if (!str.endsWith("/")) {
            str = str + "/";
        }
        return str;
    }

    /**
     * Scans linearly and returns the first entry whose code equals bizCode, or null if none does;
     * bizCode must be non-null because equals is called on it.
     */
    private BizInfo findBizInfo(String bizCode) {
        BizInfo bizInfo = null;
        for (BizInfo info : bizInfoList) {
            if (bizCode.equals(info.getBizCode())) {
                bizInfo = info;
                break;
            }
        }
        return bizInfo;
    }

    /**
     * Called from the receiver on completion; the callback is not replayed, so it must be set
     * before the completion broadcast arrives.
     */
    public interface InitCallback {
        void onInitDone();
    }
}
