/*
 * Sets up the file uploader and then the crash-reporting and remote-log services, once per
 * process. The private constructor runs initARUP before initAliHa. Both read keys from
 * SecurityGuardWrapper, which must already be initialized. AccsAgooWrapper.bindUser calls
 * initialize with the bound user id, which becomes the user nick here. Each step configures
 * library singletons; this class keeps no state of its own besides the instance.
 */
package com.milavan.tmsx.middleware.component.init;

import android.app.Application;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.AliHaConfig;
import com.alibaba.ha.adapter.Plugin;
import com.alibaba.ha.adapter.service.tlog.TLogLevel;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.uploader.export.UploaderGlobal;
import com.uploader.portal.UploaderDependencyImpl;
import com.uploader.portal.UploaderEnvironmentImpl2;
import com.uploader.portal.UploaderLogImpl;

public class AliHaWrapper {
    private static final String TAG = "AliHaWrapper";

    private static AliHaWrapper mInstance;

    /**
     * Only the first call builds the instance, so the ttid and userId of that call are the ones
     * used.
     */
    public static synchronized void initialize(Application application, String ttid, String userId) {
        if (mInstance == null) {
            mInstance = new AliHaWrapper(application, ttid, userId);
        }
    }

    public static AliHaWrapper getInstance() {
        return mInstance;
    }

    private AliHaWrapper(Application application, String ttid, String userId) {
        initARUP(application);
        initAliHa(application, ttid, userId);
    }

    private void initARUP(Application application) {
        UploaderGlobal.setContext(application.getApplicationContext());

        // 0: 线上, 1: 预发, 2: 日常
        int environment;
        // Same 0 to 2 numbering as the comment above. DAILY and any other stage fall through both
        // checks to 2, and getStage is called twice on that path.
        if (StageUtil.Stage.ONLINE == StageUtil.getStage()) {
            environment = 0;
        } else if (StageUtil.Stage.PREPARE == StageUtil.getStage()) {
            environment = 1;
        } else {
            environment = 2;
        }

        final String arupOnlineKey = SecurityGuardWrapper.getInstance().getAppKey(SecurityGuardWrapper.KEY_INDEX_ONLINE);
        final String arupPreKey = SecurityGuardWrapper.getInstance().getAppKey(SecurityGuardWrapper.KEY_INDEX_PRE_ONLINE);
        final String arupDailyKey = SecurityGuardWrapper.getInstance().getAppKey(SecurityGuardWrapper.KEY_INDEX_DAILY);

        // Slot numbers follow the same 0 to 2 order as the KEY_INDEX constants and the environment
        // value chosen above.
        UploaderGlobal.putElement(0, arupOnlineKey);
        UploaderGlobal.putElement(1, arupPreKey);
        UploaderGlobal.putElement(2, arupDailyKey);

        UploaderEnvironmentImpl2 uploaderEnvironmentImplInstance = new UploaderEnvironmentImpl2(application.getApplicationContext());
        uploaderEnvironmentImplInstance.setEnvironment(environment);
        UploaderLogImpl uploaderLogImpl = new UploaderLogImpl();
        uploaderLogImpl.setEnableTLog(false);
        UploaderDependencyImpl dependency = new UploaderDependencyImpl(application.getApplicationContext(),
                uploaderEnvironmentImplInstance, uploaderLogImpl, null);

        // The dependency bundles the context, the environment and the logger, and it is handed
        // over last, after the keys are stored.
        UploaderGlobal.putDependency(dependency);
    }

    private void initAliHa(Application application, String ttid, String userId) {
        LogUtil.d(TAG, "initAliHa start");
        // The debug bucket and the service ID are changed before either plugin starts below.
        AliHaAdapter.getInstance().tLogService.changeRemoteDebugOssBucket("motu-debug-log");
        AliHaAdapter.getInstance().tLogService.changeAccsServiceId("ha-remote-debug");

        // The nick is set on the adapter here and is also placed in the config passed to
        // startWithPlugin.
        AliHaAdapter.getInstance().updateUserNick(userId);

        AliHaConfig config = buildAliHaConfig(application, ttid, userId);

        // Both plugins start from the same config, tlog first. The log level is raised only after
        // both have started.
        AliHaAdapter.getInstance().startWithPlugin(config, Plugin.tlog);
        AliHaAdapter.getInstance().startWithPlugin(config, Plugin.crashreporter);
        AliHaAdapter.getInstance().openDebug(true);
        // set log level VERBOSE
        AliHaAdapter.getInstance().tLogService.updateLogLevel(TLogLevel.VERBOSE);

        LogUtil.d(TAG, "initAliHa end");
    }

    /**
     * 初始化 AliHaConfig 信息.
     */
    private AliHaConfig buildAliHaConfig(Application application, String ttid, String userId) {

        // The app key is the current stage's key from SecurityGuardWrapper and the channel is the
        // passed ttid. The application is used as both application and context.
        AliHaConfig config = new AliHaConfig();
        config.isAliyunos = AppUtil.isAliyunOsSystem();
        config.appKey = SecurityGuardWrapper.getInstance().getCurrentAppKey();
        config.userNick = userId;
        config.channel = ttid;
        config.appVersion = AppUtil.getVersionName(application);
        config.application = application;
        config.context = application;

        return config;
    }

}
