/*
 * Application entry point that runs once at process start. It records itself as a static instance
 * and reads the main biz code from resources. It then initializes, in this order, the middleware,
 * the H5 container, the Weex container with its custom modules and router, and the login SDK's UI
 * style. Other code such as FileCache reaches the Application through getInstance, so that code
 * works only after onCreate has run.
 */
package com.milavan.lantun.android;

import android.support.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.RouterManager;
import com.milavan.android.dynamic.data.BizInfo;
import com.milavan.android.dynamic.h5.H5Manager;
import com.milavan.android.dynamic.weex.WeexManager;
import com.milavan.cnloginsdk.CNLoginSDK;
import com.milavan.cnloginsdk.config.CNLoginSytle;
import com.milavan.lantun.android.tools.WeexDebugTool;
import com.milavan.lantun.android.weex.module.DataModule;
import com.milavan.lantun.android.weex.module.WXChengYun;
import com.milavan.tmsx.middleware.AliMiddleWare;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝豚Application
 */
public class LanTunApplication extends MultiDexApplication {

    private static final String APP_NAME = "LT";
    private static final String USER_AGENT = "BenNiao";
    /**
     * Filled from a string resource in onCreate; it is null before then.
     */
    public static String BIZ_CODE_MAIN;

    private static final String TAG = "LanTunApplication";

    private static final String MTL_FLAG = "lantun_app_android";

    /**
     * volatile so that a thread other than the main one, reading through getInstance, sees the
     * instance set in onCreate.
     */
    private static volatile LanTunApplication sInstance;

    /**
     * Only logs the outcome; a failed Weex init does not stop the rest of startup.
     */
    private WeexManager.InitResultCallback mWeexInitCallback = new WeexManager.InitResultCallback() {
        @Override
        public void onInitOver(boolean isSuccess, String bizCode, String bizVer) {
            LogUtil.d(TAG, "onInitOver isOk: " + isSuccess);
            if (!isSuccess) {
                LogUtil.d(TAG, "onInitOver weex init failed");
            }
        }
    };

    public static LanTunApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, so the init steps below and anything they trigger can
        // already use getInstance.
        sInstance = this;
        // Read before initWeex, which builds the main BizInfo from this value.
        BIZ_CODE_MAIN = getString(R.string.biz_code_main);

        // 初始化中间件
        AliMiddleWare.initialize(AliMiddleWare.InitParam.create(this)
                .logTag(APP_NAME)
                .channelId(getString(R.string.ttid))
                .mtlAppFlag(MTL_FLAG)
        );

        LogUtil.i(TAG, "onCreate, versionCode: " + AppUtil.getVersionCode(this) + ", versionName: " + AppUtil.getVersionName(this));

        // 初始化H5动态容器
        initH5();

        // 初始化Weex动态容器
        initWeex();

        //CnLoginSDK自定义UI
        adapterLoginUI();

        LogUtil.i(TAG, "onCreate, pid: " + android.os.Process.myPid() + ", tid: " + Thread.currentThread().getId());
    }

    private void adapterLoginUI() {
        // Supplies the login screen's logo drawable; the upper container background value -1 is
        // passed through as is.
        CNLoginSDK.getInstance(this).setCnLoginStyle(new CNLoginSytle() {
            @Override
            public int getLogo() {
                return R.drawable.login_logo;
            }

            @Override
            public int getUpperContainerBackground() {
                return -1;
            }
        });
    }

    private void initH5() {
        LogUtil.i(TAG, "initH5");

        // 初始化H5容器，指定UserAgent
        H5Manager.initialize(this, USER_AGENT);
    }

    private void initWeex() {
        LogUtil.i(TAG, "initWeex");
        // 初始化Weex容器，指定应用名称
        WeexManager.initialize(this, APP_NAME, "tmsx", mWeexInitCallback);

        // 注册扩展的Module
        try {
            // Weex pages call these modules by the names registered here; a WXException is logged
            // and startup continues without them.
            WXSDKEngine.registerModule("WXChengYun", WXChengYun.class);
            WXSDKEngine.registerModule("DataModule", DataModule.class);
        } catch (WXException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "initWeex", e);
        }

        List<BizInfo> bizInfoList = new ArrayList<>();
        // The main business is registered with the fixed version string "1.1.9".
        BizInfo mainApp = new BizInfo(BIZ_CODE_MAIN, "1.1.9");
        // In debug mode the main biz is marked as debug, with the IP taken from WeexDebugTool and
        // port 8080.
        if (WeexDebugTool.isDebugModeOfMain()) {
            mainApp.setDebug(true);
            mainApp.setIp(WeexDebugTool.getDebugIpOfMain());
            mainApp.setPort(8080);
        }

        bizInfoList.add(mainApp);
        LogUtil.d(TAG, "initWeex, bizInfoList: " + JSON.toJSONString(bizInfoList));
        // The router is initialized last, after the Weex container and modules, with this
        // one-entry list.
        RouterManager.getInstance().initialize(this, bizInfoList);
    }
}
