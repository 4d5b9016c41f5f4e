/*
 * Starts the ACCS long-lived connection and Agoo push registration once per process, and binds a
 * user to that connection. The constructor runs initAccs and then initAgoo. Both read the current
 * stage's app key from SecurityGuardWrapper, so that wrapper must be initialized first. A user is
 * bound through bindUser, which is called by both setUserId and the Agoo register success
 * callback, so binding happens on whichever of the two comes last. Each successful bind also calls
 * AliHaWrapper.initialize with that user. AppReceiverImpl answers the connection's callbacks and
 * maps service IDs to handler class names.
 */
package com.milavan.tmsx.middleware.component.init;

import android.app.Application;
import android.text.TextUtils;

import com.milavan.tmsx.middleware.service.AgooMessageService;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.IAppReceiver;
import com.taobao.accs.utl.ALog;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;

import java.util.HashMap;
import java.util.Map;

public class AccsAgooWrapper {
    private static final String TAG = "AccsAgooWrapper";

    /**
     * Null until initialize runs; getInstance returns it as it is, so callers get null before
     * then.
     */
    private static AccsAgooWrapper mInstance;

    private Application mApp;
    /**
     * Written only by setUserId; while it is empty, bindUser skips binding.
     */
    private String mUserId;
    /**
     * Stays null if ACCSClient.init throws. In that case unbindUser does nothing and bindUser logs
     * that the client is not ready.
     */
    private ACCSClient mAccsClient;
    private String mTtid;

    /**
     * Only the first call builds the instance; later calls are ignored, even with a different
     * application or ttid.
     */
    public static synchronized void initialize(Application application, String ttid) {
        if (mInstance == null) {
            mInstance = new AccsAgooWrapper(application, ttid);
        }
    }

    public static AccsAgooWrapper getInstance() {
        return mInstance;
    }

    public ACCSClient getAccsClient() {
        return mAccsClient;
    }

    private AccsAgooWrapper(Application application, String ttid) {
        mApp = application;
        mTtid = ttid;

        initAccs(application);
        initAgoo(application);
    }

    /**
     * The id is stored before binding so that the Agoo register callback, which also calls
     * bindUser, finds it if it arrives later.
     */
    public void setUserId(String userId) {
        mUserId = userId;
        bindUser();
    }

    public void unbindUser() {
        if (mAccsClient != null) {
            mAccsClient.unbindUser();
        }
    }

    /**
     * 获取accs环境
     */
    private int getAccsEnv() {
        // Maps ONLINE to 0, PREPARE to 1 and DAILY to 2. Any other stage also yields 2.
        StageUtil.Stage stage = StageUtil.getStage();
        switch (stage) {
            case ONLINE:
                return 0;
            case PREPARE:
                return 1;
            case DAILY:
                return 2;
        }
        return 2;
    }

    private void initAccs(Application application) {
        LogUtil.i(TAG, "initAccs   <---");
        ALog.setUseTlog(true);
        anet.channel.util.ALog.setUseTlog(true);
        ALog.setUseTlog(true);

        // Computed once so that setEnvironment and setConfigEnv get the same number; for example,
        // PREPARE gives 1 to both.
        int accsEnv = getAccsEnv();
        ACCSClient.setEnvironment(application, accsEnv);

        String appKey = SecurityGuardWrapper.getInstance().getCurrentAppKey();


        try {
            // The tag "default" is the same tag that initAgoo passes to TaobaoRegister.register.
            ACCSClient.init(application, new AccsClientConfig.Builder()
                    .setAppKey(appKey)
                    .setConfigEnv(accsEnv)
                    .setKeepAlive(true)
                    .setTag("default")
                    .build());
            mAccsClient = ACCSClient.getAccsClient();
        } catch (AccsException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "initAccs failed, " + e.getMessage());
            // Returning here skips bindApp, so no AppReceiverImpl is registered; the constructor
            // still goes on to initAgoo.
            return;
        }

        // Registers AppReceiverImpl, which supplies the service map and logs the bind results.
        mAccsClient.bindApp(null, new AppReceiverImpl());
        LogUtil.i(TAG, "initAccs   --->");
    }

    private void initAgoo(Application application) {
        LogUtil.i(TAG, "initAgoo   <---");

        String appKey = SecurityGuardWrapper.getInstance().getCurrentAppKey();

        try {
            // The result comes back through the IRegister callback: success calls bindUser, and
            // failure is only logged.
            TaobaoRegister.register(application, "default",
                    appKey, null, mTtid,
                    new IRegister() {
                        @Override
                        public void onSuccess(String deviceToken) {
                            LogUtil.i(TAG, "agoo register onSuccess, deviceToken: " + deviceToken);
                            // Binds the stored user if setUserId has already run; otherwise the
                            // later setUserId call does the binding.
                            bindUser();
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            LogUtil.e(TAG, "agoo register onFailure, errorCode: " + errorCode
                                    + ", errorMsg: " + errorMsg);
                        }
                    });
        } catch (AccsException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "initAgoo failed, " + e.getMessage());
        }

        // Runs even when register throws, because it comes after the catch.
        TaobaoRegister.setAgooMsgReceiveService(AgooMessageService.class.getName());
        LogUtil.i(TAG, "initAgoo   --->");
    }

    /**
     * Synchronized on the instance because setUserId and the register callback can both reach it.
     * Returns without binding when the id is empty or the client is null. Otherwise it binds with
     * the flag set to true and then calls AliHaWrapper.initialize. That call builds its instance
     * only the first time, so the first bound user is the one AliHa keeps.
     */
    private void bindUser() {
        synchronized (this) {
            LogUtil.i(TAG, "bindUser userId: " + mUserId);
            if (TextUtils.isEmpty(mUserId)) {
                LogUtil.e(TAG, "bindUser userId is invalid.");
                return;
            }
            if (mAccsClient == null) {
                LogUtil.e(TAG, "bindUser accsClient is not ready.");
                return;
            }
            mAccsClient.bindUser(mUserId, true);

            AliHaWrapper.initialize(mApp, mTtid, mUserId);
        }
    }

    /**
     * Receiver passed to bindApp. In the bind callbacks, a code of 200 is logged as success and
     * any other code as failure.
     */
    public class AppReceiverImpl implements IAppReceiver {
        /**
         * Maps service ID to handler class name. It is filled once in the constructor, and
         * getAllServices returns this same map.
         */
        private Map<String, String> mServiceMap = new HashMap<>();

        public AppReceiverImpl() {
            mServiceMap.put("accs", "com.taobao.taobao.CallbackService");
            mServiceMap.put("accs-console", "com.taobao.taobao.CallbackService");
            mServiceMap.put("agooSend", "org.android.agoo.accs.AgooService");
            mServiceMap.put("agooAck", "org.android.agoo.accs.AgooService");
            mServiceMap.put("agooTokenReport", "org.android.agoo.accs.AgooService");
        }

        @Override
        public void onBindApp(int errorCode) {

            if (200 == errorCode) {
                LogUtil.i(TAG, "accs bindApp success");
            } else {
                LogUtil.e(TAG, "accs bindApp failed, errorCode: " + errorCode);
            }

        }

        @Override
        public void onUnbindApp(int errorCode) {
            LogUtil.i(TAG, "accs onUnbindApp, errorCode: " + errorCode);
        }

        @Override
        public void onBindUser(String userId, int errorCode) {
            if (200 == errorCode) {
                LogUtil.i(TAG, "accs bindUser success, id:" + userId);
            } else {
                LogUtil.e(TAG, "accs bindUser failed, id:" + userId + " errorCode: " + errorCode);
            }
        }

        @Override
        public void onUnbindUser(int errorCode) {
            LogUtil.i(TAG, "accs onUnbindUser, errorCode: " + errorCode);
        }

        @Override
        public void onSendData(String dataId, int errorCode) {
            LogUtil.i(TAG, "accs onSendData, dataId: " + dataId + ", errorCode: " + errorCode);
        }

        @Override
        public void onData(String userId, String dataId, byte[] bytes) {
            // Only logs the ids; the payload bytes are not read.
            LogUtil.i(TAG, "accs onData, userId: " + userId + ", dataId: " + dataId);
        }

        @Override
        public String getService(String serviceId) {
            // An unknown ID gives null from the map, which becomes an empty string below. For
            // example, "agooAck" yields the AgooService class name and "foo" yields "".
            String service = mServiceMap.get(serviceId);

            LogUtil.i(TAG, "getService, serviceId: " + serviceId + ", service: " + service);

            if (!TextUtils.isEmpty(service)) {
                return service;
            }
            return "";
        }

        @Override
        public Map<String, String> getAllServices() {
            // Returns the field itself, not a copy, so callers see and share the same map.
            return mServiceMap;
        }
    }
}
