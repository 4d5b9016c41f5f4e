/*
 * Starts the security SDK and caches the three app keys stored in it, one per stage, so that the
 * other wrappers can ask for the current stage's key. initialize must run before any wrapper calls
 * getInstance, because getInstance returns null until then. Keys are read once in the constructor,
 * while extra data is read from the store on every call.
 */
package com.milavan.tmsx.middleware.component.init;

import android.app.Application;

import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardWrapper {
    /**
     * These indices are used both to read keys from the store and by callers such as AliHaWrapper
     * and MTopWrapper.
     */
    public static final int KEY_INDEX_ONLINE = 0;
    public static final int KEY_INDEX_PRE_ONLINE = 1;
    public static final int KEY_INDEX_DAILY = 2;

    private static final String TAG = "SecurityGuardWrapper";

    private static SecurityGuardWrapper mInstance;

    private Application mApp;
    private IStaticDataStoreComponent mDataStore;

    private String mAppKeyOnline;
    private String mAppKeyPre;
    private String mAppKeyDaily;

    /**
     * Only the first call builds the instance.
     */
    public static synchronized void initialize(Application application) {
        if (mInstance == null) {
            mInstance = new SecurityGuardWrapper(application);
        }
    }

    public static SecurityGuardWrapper getInstance() {
        return mInstance;
    }

    private SecurityGuardWrapper(Application application) {
        // The SDK is initialized before the data store component is fetched from it.
        SecurityGuardManager.getInitializer().initialize(application.getApplicationContext());
        mDataStore = SecurityGuardManager.getInstance(application.getApplicationContext()).getStaticDataStoreComp();
        mAppKeyOnline = mDataStore.getAppKeyByIndex(KEY_INDEX_ONLINE);
        mAppKeyPre = mDataStore.getAppKeyByIndex(KEY_INDEX_PRE_ONLINE);
        mAppKeyDaily = mDataStore.getAppKeyByIndex(KEY_INDEX_DAILY);

        LogUtil.i(TAG, "SecurityGuardWrapper online: " + mAppKeyOnline);
        LogUtil.i(TAG, "SecurityGuardWrapper pre   : " + mAppKeyPre);
        LogUtil.i(TAG, "SecurityGuardWrapper daily : " + mAppKeyDaily);

        mApp = application;

    }

    /**
     * Any other index returns null; for example, 1 gives the pre-online key and 5 gives null.
     */
    public String getAppKey(int keyIndex) {
        switch (keyIndex) {
            case KEY_INDEX_ONLINE:
                return mAppKeyOnline;
            case KEY_INDEX_PRE_ONLINE:
                return mAppKeyPre;
            case KEY_INDEX_DAILY:
                return mAppKeyDaily;
        }
        return null;
    }

    /**
     * Same stage mapping as getCurrentAppKeyIndex: ONLINE, PREPARE and DAILY give the online, pre
     * and daily keys, and any other stage gives null.
     */
    public String getCurrentAppKey() {
        StageUtil.Stage stage = StageUtil.getStage();
        switch (stage) {
            case ONLINE:
                return mAppKeyOnline;
            case PREPARE:
                return mAppKeyPre;
            case DAILY:
                return mAppKeyDaily;
        }
        return null;
    }

    /**
     * Returns -1 for a stage outside the three; getAppKey(-1) would give null.
     */
    public int getCurrentAppKeyIndex() {
        StageUtil.Stage stage = StageUtil.getStage();
        switch (stage) {
            case ONLINE:
                return KEY_INDEX_ONLINE;
            case PREPARE:
                return KEY_INDEX_PRE_ONLINE;
            case DAILY:
                return KEY_INDEX_DAILY;
        }
        return -1;
    }

    /**
     * Not cached: each call goes to the data store.
     */
    public String getExtraData(String key) {
        return mDataStore.getExtraData(key);
    }

}
