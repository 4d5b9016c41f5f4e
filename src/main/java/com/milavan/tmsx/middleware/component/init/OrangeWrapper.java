/*
 * Starts the remote configuration client once per process for the current stage. The constructor
 * maps the stage to an environment and builds the config with the stage's app key from
 * SecurityGuardWrapper, which must already exist. It then initializes the client. Only the first
 * initialize call has any effect.
 */
package com.milavan.tmsx.middleware.component.init;

import android.app.Application;

import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;

public class OrangeWrapper {
    private static OrangeWrapper mInstance;

    public static synchronized void initialize(Application application) {
        if (mInstance == null) {
            mInstance = new OrangeWrapper(application);
        }
    }

    public static OrangeWrapper getInstance() {
        return mInstance;
    }

    private OrangeWrapper(Application application) {
        OConstant.ENV env;
        // DAILY maps to TEST, and any stage not listed falls back to ONLINE.
        switch (StageUtil.getStage()) {
            case ONLINE:
                env = OConstant.ENV.ONLINE;
                break;
            case PREPARE:
                env = OConstant.ENV.PREPARE;
                break;
            case DAILY:
                env = OConstant.ENV.TEST;
                break;
            default:
                env = OConstant.ENV.ONLINE;
        }

        String appKey = SecurityGuardWrapper.getInstance().getCurrentAppKey();
        // Server type and update mode are passed as enum ordinals, so the ints sent depend on each
        // enum's declaration order.
        OConfig config = new OConfig.Builder()
                .setAppKey(appKey)
                .setAppVersion(AppUtil.getVersionName(application))
                .setEnv(env.getEnvMode())
                .setServerType(OConstant.SERVER.TAOBAO.ordinal())
                .setIndexUpdateMode(OConstant.UPDMODE.O_EVENT.ordinal())
                .setTime(0)
                .build();
        OrangeConfig.getInstance().init(application, config);
    }
}
