/*
 * Sets up the update library once per process and exposes two ways to start an update check.
 * initialize creates the singleton, whose constructor registers a logging proxy and then
 * configures Update4MTL with a download directory, silent mode, the app flag, ttid, the
 * environment and a network service. getInstance returns null until initialize has run, so
 * initialize must come first. Each checkUpdate reconfigures the shared AppUpgradeCallbackImpl
 * (patch off, MD5 on, the caller's manual flag and callback) and passes it to Update4MTL.execute,
 * which delivers the result through that callback.
 */
package com.milavan.tmsx.middleware.component.upgrade;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.alibaba.android.anynetwork.plugin.allinone.AllInOneANService;
import com.alibaba.android.common.ServiceProxyFactory;
import com.alibaba.android.update4mtl.Update4MTL;
import com.alibaba.android.update4mtl.UpdateRequestParams;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;

/**
 * 应用升级api包装类
 */
public class AppUpgradeWrapper {
    private static final String TAG = "AppUpgradeWrapper";

    /**
     * volatile so that getInstance, which is not synchronized, sees the instance written inside
     * the synchronized initialize.
     */
    private static volatile AppUpgradeWrapper instance;

    private Application mApp;

    /**
     * Integer environment codes passed to Update4MTL.init; getEnv chooses one from the current
     * stage.
     */
    private static final int ENV_RELEASE = 0;
    private static final int ENV_PREPARE = 1;
    private static final int ENV_DAILY = 2;

    public static AppUpgradeWrapper getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls with other arguments are ignored.
     */
    public synchronized static void initialize(Application app, String ttid, String mtlAppFlag) {
        if (instance == null) {
            instance = new
                    AppUpgradeWrapper(app, ttid, mtlAppFlag);
        }
    }

    private AppUpgradeWrapper(Application app, String ttid, String mtlAppFlag) {
        LogUtil.i(TAG, "AppUpgradeWrapper   <---");

        // The constructor registers the logging proxy before configuring Update4MTL.
        mApp = app;

        initLog(mApp);
        initUpdate4MTL(mApp, ttid, mtlAppFlag);

        LogUtil.i(TAG, "AppUpgradeWrapper   --->");
    }

    /**
     * 初始化日志
     *
     * @param app 环境变量
     */
    private void initLog(Application app) {
        // The proxy is given the application context, not the Application object itself.
        LoggerServiceProxy loggerProxy = new LoggerServiceProxy(app.getApplicationContext());
        ServiceProxyFactory.registerProxy(loggerProxy);
    }

    /**
     * 初始化升级
     *
     * @param app 环境变量
     */
    private void initUpdate4MTL(Application app, String ttid, String mtlAppFlag) {
        LogUtil.i(TAG, "initUpdate4MTL   <---");

        // APKs are stored in a hidden ".apk" folder under the app-specific external Downloads
        // directory, for example <external files dir>/Download/.apk/.
        String downloadDir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" +
                ".apk/";
        // init takes the MTL app flag before the ttid, the reverse of this class's parameter order.
        Update4MTL.getInstance().setDownloadDirectory(app.getApplicationContext(), downloadDir)
                .switchSilentOn(app.getApplicationContext(), true)
                .init(app.getApplicationContext(),
                        mtlAppFlag,
                        ttid,
                        getEnv(),
                        "AllInOne",
                        new AllInOneANService(app.getApplicationContext())
                );

        LogUtil.i(TAG, "initUpdate4MTL   --->");
    }

    private int getEnv() {
        int result = ENV_RELEASE;
        // Any stage other than PREPARE or DAILY counts as release.
        switch (StageUtil.getStage()) {
            case PREPARE:
                result = ENV_PREPARE;// 预发环境
                break;
            case DAILY:
                result = ENV_DAILY;// 测试环境
                break;
            default:
                result = ENV_RELEASE;// 正式环境
                break;
        }

        return result;
    }

    /**
     * 检测更新
     *
     * @param context 环境句柄
     * @param isManual 是否手动触发
     * @param callback 检测结果回调
     */
    public synchronized void checkUpdate(Context context, final boolean isManual,
                                         final UpgradeCallback callback) {
        LogUtil.i(TAG, "checkUpdate   <---");
        // synchronized serializes setting up the shared callback instance and handing it to
        // Update4MTL. Passing null params adds no extra request parameters.
        LogUtil.i(TAG, "checkUpdate   isManual： " + isManual);

        // 检测有没有新版本
        Update4MTL.getInstance().execute(context,
                null,
                AppUpgradeCallbackImpl.getInstance()
                        .setManual(isManual)
                        .setPatchOn(false)
                        .setMd5On(true)
                        .setCallback(callback)
        );

        LogUtil.i(TAG, "checkUpdate   --->");
    }

    /**
     * 检测更新
     *
     * @param context 环境句柄
     * @param userId 用户ID
     * @param isManual 是否手动触发
     * @param callback 检测结果回调
     */
    public synchronized void checkUpdate(Context context, String userId, final boolean isManual,
                                         final UpgradeCallback callback) {
        LogUtil.i(TAG, "checkUpdate   <---");
        LogUtil.i(TAG, "checkUpdate   isManual： " + isManual);

        // Same as the other overload, except that the user id is sent under the request key
        // param_user_id.
        UpdateRequestParams params = new UpdateRequestParams();
        params.put("param_user_id", userId);

        // 检测有没有新版本
        Update4MTL.getInstance().execute(context,
                params,
                AppUpgradeCallbackImpl.getInstance()
                        .setManual(isManual)
                        .setPatchOn(false)
                        .setMd5On(true)
                        .setCallback(callback)
        );

        LogUtil.i(TAG, "checkUpdate   --->");
    }
}
