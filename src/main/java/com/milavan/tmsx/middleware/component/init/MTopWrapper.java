/*
 * Sets up logging for the network libraries, then creates this process's Mtop instance and points
 * it at the current stage's environment. initialize builds the single instance once, and getMtop
 * returns the Mtop created in the constructor. Log flags, key indices and app version are all set
 * before Mtop.instance is called.
 */
package com.milavan.tmsx.middleware.component.init;

import android.app.Application;

import anet.channel.util.ALog;

import anetwork.channel.config.NetworkConfigCenter;

import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

public class MTopWrapper {
    private static MTopWrapper mInstance;

    private Application mApp;
    private Mtop mMtop;

    /**
     * First call wins; later calls are ignored.
     */
    public static synchronized void initialize(Application application) {
        if (mInstance == null) {
            mInstance = new MTopWrapper(application);
        }
    }

    public static MTopWrapper getInstance() {
        return mInstance;
    }

    private MTopWrapper(Application application) {
        mApp = application;

        TBSdkLog.setTLogEnabled(false);
        TBSdkLog.setPrintLog(true);
        TBSdkLog.setLogEnable(TBSdkLog.LogEnable.DebugEnable);

        ALog.setUseTlog(true);
        // set app key index
        MtopSetting.setAppKeyIndex(null, SecurityGuardWrapper.KEY_INDEX_ONLINE,
                SecurityGuardWrapper.KEY_INDEX_DAILY);
        // set app version
        MtopSetting.setAppVersion(null, AppUtil.getVersionName(application));

        // The ttid comes from AppUtil, not from a parameter. The key indices set above are the
        // online index 0 and the daily index 2.
        mMtop = Mtop.instance(null, application.getApplicationContext(), AppUtil.getTtid());
        mMtop.switchEnvMode(getMtopEnvMode());
        mMtop.logSwitch(AppUtil.isDebugMode());

        // 调试模式下关闭spdy和https证书校验
        if (AppUtil.isDebugMode()) {
            NetworkConfigCenter.setSpdyEnabled(false);

            NetworkConfigCenter.setHttpsValidationEnabled(false);
        }
    }

    /**
     * ONLINE, PREPARE and DAILY map to ONLINE, PREPARE and TEST. Any other stage returns null, and
     * that null is passed to switchEnvMode.
     */
    private EnvModeEnum getMtopEnvMode() {
        StageUtil.Stage stage = StageUtil.getStage();
        switch (stage){
            case ONLINE:
                return EnvModeEnum.ONLINE;
            case PREPARE:
                return EnvModeEnum.PREPARE;
            case DAILY:
                return EnvModeEnum.TEST;
        }
        return null;
    }

    public Mtop getMtop() {
        return mMtop;
    }
}
