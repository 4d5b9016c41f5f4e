/*
 * Starts the WindVane web container once per process. The constructor reads two web-core keys from
 * SecurityGuardWrapper's extra data and turns on library logging in debug mode. It sets the
 * environment for the current stage, fills WVAppParams and initializes the SDK. After that it sets
 * up the JS bridge API and the file provider authority. SecurityGuardWrapper must be initialized
 * first.
 */
package com.milavan.tmsx.middleware.component.init;

import android.app.Application;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.file.WVFileUtils;
import android.taobao.windvane.jsbridge.api.WVAPI;

import com.milavan.tmsx.middleware.AliMiddleWare;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.uc.webview.export.extension.UCCore;

public class WindvaneWrapper {
    private static final String TAG = "WindvaneWrapper";

    private static final String KEY_UC_DEBUG = "uc_debug";
    private static final String KEY_UC_RELEASE = "uc_release";

    private static WindvaneWrapper mInstance;

    /**
     * Only the first call builds the instance.
     */
    public static synchronized void initialize(Application application) {
        if (mInstance == null) {
            mInstance = new WindvaneWrapper(application);
        }
    }

    public static WindvaneWrapper getInstance() {
        return mInstance;
    }

    private WindvaneWrapper(Application application) {
        // Both keys are read before the debug check because the SDK params below use them in every
        // mode, not only in debug.
        String debugKey = SecurityGuardWrapper.getInstance().getExtraData(KEY_UC_DEBUG);
        String releaseKey = SecurityGuardWrapper.getInstance().getExtraData(KEY_UC_RELEASE);
        if (AppUtil.isDebugMode()) {
            WindVaneSDK.openLog(true);
            UCCore.setPrintLog(true);
            LogUtil.d(TAG, "WindvaneWrapper, ucDebugKey: " + debugKey);
            LogUtil.d(TAG, "WindvaneWrapper, ucReleaseKey: " + releaseKey);
        }

        WindVaneSDK.setEnvMode(getEnvMode());
        WVAppParams wvAppParams = new WVAppParams();
        // The app key follows the current stage, and the ttid comes from AppUtil.
        wvAppParams.appKey = SecurityGuardWrapper.getInstance().getCurrentAppKey();
        wvAppParams.ttid = AppUtil.getTtid();

        //日志TAG
        wvAppParams.appTag = AliMiddleWare.getLogTag();
        wvAppParams.appVersion = AppUtil.getVersionName(application);//apk自己的版本号

        // The debug key comes first and the release key second.
        wvAppParams.ucsdkappkeySec = new String[]{
                debugKey,
                releaseKey
        };
        WindVaneSDK.init(application, wvAppParams);
        // Called after WindVaneSDK.init, so the SDK has its params before the bridge API is set
        // up.
        WVAPI.setup();


        WVFileUtils.setAuthority("com.milavan.tmsx.middleware.fileprovider");
    }

    /**
     * PREPARE maps to PRE, and any stage not listed falls back to ONLINE.
     */
    private EnvEnum getEnvMode() {
        StageUtil.Stage stage = StageUtil.getStage();
        switch (stage) {
            case ONLINE:
                return EnvEnum.ONLINE;
            case PREPARE:
                return EnvEnum.PRE;
            case DAILY:
                return EnvEnum.DAILY;
        }
        return EnvEnum.ONLINE;
    }
}
