/*
 * Chooses the server environment stage and persists it in private shared preferences. Release
 * builds always get ONLINE, while debuggable builds read the stored name and fall back to DAILY
 * when none is stored. Each getStage call writes its result back, so the first read in a debug
 * build stores DAILY.
 */
package com.milavan.tmsx.middleware.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.milavan.tmsx.middleware.AliMiddleWare;

public class StageUtil {

    public enum Stage {
        //正式环境
        ONLINE,
        //预发
        PREPARE,
        //日常
        DAILY
    }

    private static final String TAG = "StageUtil";

    private static final String KEY_ENV = "key_env";

    private static final SharedPreferences mSP;

    static {
        // Runs at class load, so AliMiddleWare must already hold the Application before StageUtil
        // is first touched.
        mSP = AliMiddleWare.getApp().getSharedPreferences("sp_ali_middleware", Context.MODE_PRIVATE);
    }

    public static Stage getStage() {
        Stage stage;
        if (!AppUtil.isDebugMode()) {
            stage = Stage.ONLINE;
        } else {
            String env = mSP.getString(KEY_ENV, "");
            if (TextUtils.isEmpty(env)) {
                stage = Stage.DAILY;
            } else {
                // valueOf throws IllegalArgumentException if the stored text is not an exact Stage
                // name.
                stage = Stage.valueOf(env);
            }
        }
        setStage(stage);
        LogUtil.i(TAG, "getStage, stage: " + stage.name());
        return stage;
    }

    public static void setStage(Stage stage) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putString(KEY_ENV, stage.name());
        editor.apply();
    }

    public static boolean isOnlineEnv(Application app) {
        return Stage.ONLINE == getStage();
    }
}
