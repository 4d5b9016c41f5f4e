/*
 * Sets up UT analytics once for the application. The first initialize call builds the single
 * instance, whose constructor registers an IUTApplication that supplies the app version, channel,
 * request signing, log switch and crash-handler settings to the tracker. It then turns off
 * automatic page tracking and, only in the daily stage, turns on real-time debug reporting.
 * getInstance returns null until initialize has run.
 */
package com.milavan.tmsx.middleware.component.ut;

import android.app.Application;

import com.milavan.tmsx.middleware.component.init.SecurityGuardWrapper;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTTeamWork;

import java.util.HashMap;

public class UTWrapper {

    private static final String TAG = UTWrapper.class.getSimpleName();

    private static UTWrapper mInstance;

    /**
     * Synchronized so concurrent first calls create at most one instance; later calls, even with
     * another Application, are ignored.
     */
    public static synchronized void initialize(Application app) {
        if (mInstance == null) {
            mInstance = new UTWrapper(app);
        }
    }

    public static UTWrapper getInstance() {
        return mInstance;
    }

    /**
     * Auto page tracking is turned off below, so page views are recorded only through explicit
     * MilavanStatistics page calls.
     */
    private UTWrapper(final Application app) {
        UTAnalytics.getInstance().setAppApplicationInstance(app, new IUTApplication() {
            @Override
            public String getUTAppVersion() {
                return AppUtil.getVersionName(app);
            }

            @Override
            public String getUTChannel() {
                return AppUtil.getChannelId();
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                // A new authentication object is built on each call from the app key
                // SecurityGuardWrapper reports at that moment.
                return new UTSecuritySDKRequestAuthentication(
                        SecurityGuardWrapper.getInstance().getCurrentAppKey());
            }

            @Override
            public boolean isUTLogEnable() {
                // UT开启Log
                return AppUtil.isDebugMode();
            }

            @Override
            public boolean isAliyunOsSystem() {
                return AppUtil.isAliyunOsSystem();
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                // No crash listener is supplied, and the next method disables UT's own crash
                // handler.
                return null;
            }

            @Override
            public boolean isUTCrashHandlerDisable() {
                return true;
            }
        });

        // 关闭UT自动页面采集
        UTAnalytics.getInstance().turnOffAutoPageTrack();

        // Real-time debug is enabled only when StageUtil reports the daily stage, with the app id
        // as debug_key.
        if (StageUtil.Stage.DAILY == StageUtil.getStage()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("debug_api_url", "https://usertrack.example/upload_records_from_client");
            map.put("debug_key", AppUtil.getAppId());
            map.put("debug_sampling_option", "true");
            UTTeamWork.getInstance().turnOnRealTimeDebug(map);// 日常环境下打开UT实时调试
        }
    }
}
