/*
 * Receives the update library's check result as an IUpdateCallback and, based on the server's
 * priority string, either hands the ResponseData to the registered UpgradeCallback with a force
 * flag or starts UpdateService for a silent download. One process-wide instance is used, and its
 * setters return that same object so a caller can set manual mode, the patch and MD5 switches and
 * the callback in one chain before passing it to the library. These fields are shared state: each
 * new configuration overwrites them, and onPostExecute and startService read whatever was set
 * last. onPreExecute and execute only log.
 */
package com.milavan.tmsx.middleware.component.upgrade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.anynetwork.core.ANResponse;
import com.alibaba.android.update.IUpdateCallback;
import com.alibaba.android.update.NetworkInfo;
import com.alibaba.android.update.UpdateActionType;
import com.alibaba.android.update.UpdateManager;
import com.alibaba.android.update.UpdateService;
import com.alibaba.android.update4mtl.UpdatePriority;
import com.alibaba.android.update4mtl.Utils;
import com.alibaba.android.update4mtl.data.ResponseData;
import com.alibaba.fastjson.JSON;
import com.milavan.tmsx.middleware.R;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

public class AppUpgradeCallbackImpl implements IUpdateCallback {

    private static final String TAG = "AppUpgradeCallbackImpl";
    /**
     * Only read by the not-disturb A priority, which reaches the callback only when the check was
     * started by hand.
     */
    private boolean isManual = false;
    /**
     * Copied into the download intent as extra_patch_is_switch_on.
     */
    private boolean isPatchOn = false;
    /**
     * Copied into the download intent as extra_md5_is_switch_on.
     */
    private boolean isMd5On = false;
    /**
     * Receiver for every dialog-type outcome; while it is null those outcomes produce nothing.
     */
    private UpgradeCallback mCallback;

    /**
     * Private so that the one instance created in Factory is the only one.
     */
    private AppUpgradeCallbackImpl() {
    }

    public AppUpgradeCallbackImpl setManual(boolean manual) {
        isManual = manual;
        return this;
    }

    public AppUpgradeCallbackImpl setPatchOn(boolean patchOn) {
        isPatchOn = patchOn;
        return this;
    }

    public AppUpgradeCallbackImpl setMd5On(boolean md5On) {
        isMd5On = md5On;
        return this;
    }

    public AppUpgradeCallbackImpl setCallback(UpgradeCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * The instance is created when the JVM first initializes the Factory holder, which happens on
     * the first call here.
     */
    public static AppUpgradeCallbackImpl getInstance() {
        return Factory.instance;
    }

    @Override
    public void onPreExecute(Context context) {
        LogUtil.i(TAG, "onPreExecute   <---");

        LogUtil.i(TAG, "onPreExecute   --->");
    }

    @Override
    public void execute(Context context, Object o) {
        LogUtil.i(TAG, "execute   <---");

        LogUtil.i(TAG, "execute   --->");
    }

    @Override
    public void onPostExecute(Context context, Object response) {
        LogUtil.i(TAG, "onPostExecute   <---");

        LogUtil.i(TAG, "onPostExecute" + "   versionCode: " + AppUtil.getVersionCode(context) + ", " +
                "versionName: " + AppUtil.getVersionName(context));
        if (context == null || response == null) {
            LogUtil.e(TAG, "请求失败或返回数据为空");
        }
        // A null response also fails this instanceof test, so the method returns here in that
        // case.
        if (!(response instanceof ANResponse)) {
            LogUtil.e(TAG, "response类型不正确");
            return;
        }
        ANResponse anResponse = (ANResponse) response;
        // Only a successful network response goes on to parsing; anything else is logged and ends
        // the method.
        if (!anResponse.getNetworkIsSuccess()) {
            LogUtil.e(TAG, "网络异常");
            return;
        }
        // The raw response body bytes are turned into the library's ResponseData model by its own
        // Utils helper.
        ResponseData responseData = Utils.byte2Object(anResponse.getNetworkResponseByteBody());
        LogUtil.i(TAG, "onPostExecute, responseData: " + JSON.toJSONString(responseData));
        // With no update available, nothing happens beyond logging.
        if (!responseData.hasAvailableUpdate) {
            LogUtil.i(TAG, "没有新版本");
        } else {
            // Computed once and used by the four Wi-Fi-dependent priorities: not-disturb B, silent
            // A, silent B and force-when-Wi-Fi.
            boolean isWifi = NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == NetworkInfo
                    .getCurrentNetType(context);
            // The branches compare updateInfo.pri with each UpdatePriority string in turn, and the
            // first match decides. A value matching none of them does nothing. For not-disturb A
            // on an automatic check this test fails, and the value goes on to the remaining
            // comparisons.
            if (TextUtils.equals(UpdatePriority.NOT_DISTURB_A_TYPE.getValue(), responseData
                    .updateInfo.pri)
                    && isManual) {
                LogUtil.i(TAG, "勿扰模式A:不主动提醒，可手动检测，version: " + responseData
                        .updateInfo
                        .version);
                showUpgradeDialog(context, responseData, false);
            } else if (TextUtils.equals(UpdatePriority.SILENT_TYPE.getValue(), responseData
                    .updateInfo.pri)) {
                LogUtil.i(TAG, "静默更新C:不区分网络，全静默更新，version: " + responseData
                        .updateInfo.version);
                // Silent C starts the download service whatever the network type.
                startService(context, UpdateActionType.ACTION_DOWNLOAD_SILENT.toString(),
                        responseData);
            } else if (TextUtils.equals(UpdatePriority.PRI_NORMAL_TYPE.getValue(), responseData
                    .updateInfo.pri)) {
                LogUtil.i(TAG, "提示更新：有新版本，version: " + responseData
                        .updateInfo.version);
                showUpgradeDialog(context, responseData, false);
            } else if (TextUtils.equals(UpdatePriority.FORCE_TYPE.getValue(), responseData
                    .updateInfo.pri)) {
                LogUtil.i(TAG, "强制更新：有新版本，version: " + responseData
                        .updateInfo.version);
                // Plain force priority is the only branch that always passes true as the force
                // flag.
                showUpgradeDialog(context, responseData, true);
            } else if (TextUtils.equals(UpdatePriority.NOT_DISTURB_B_TYPE.getValue(),
                    responseData
                            .updateInfo.pri)) {
                LogUtil.i(TAG, "勿扰模式B:仅wifi下提醒，非wifi下勿扰，可检测，version: " +
                        responseData
                                .updateInfo.version);
                // Off Wi-Fi this priority stays quiet: no dialog and no download.
                if (isWifi) {
                    showUpgradeDialog(context, responseData, false);
                }
            } else if (TextUtils.equals(UpdatePriority.SILENT_A_TYPE.getValue(), responseData
                    .updateInfo.pri)) {
                LogUtil.i(TAG, "静默更新A:只wifi下静默更新，在非wifi下无更新，version: "
                        + responseData
                        .updateInfo.version);
                if (isWifi) {
                    startService(context, UpdateActionType.ACTION_DOWNLOAD_SILENT.toString(),
                            responseData);
                }
            } else if (TextUtils.equals(UpdatePriority.SILENT_B_TYPE.getValue(), responseData
                    .updateInfo.pri)) {
                LogUtil.i(TAG, "静默更新B:在wifi下静默更新，在非wifi下提示更新，version: " +
                        responseData
                                .updateInfo.version);
                // Silent B splits by network: on Wi-Fi the download starts quietly, while on
                // mobile data the user is offered the update instead.
                if (isWifi) {
                    startService(context, UpdateActionType.ACTION_DOWNLOAD_SILENT.toString(),
                            responseData);
                } else {
                    showUpgradeDialog(context, responseData, false);
                }
            } else if (TextUtils.equals(UpdatePriority.FORCE_WHEN_WIFI_TYPE.getValue(),
                    responseData
                            .updateInfo.pri)) {
                LogUtil.i(TAG, "强制更新：有新版本，version: " + responseData
                        .updateInfo.version);
                // The dialog is shown on any network, but it is forced only on Wi-Fi. For example,
                // on mobile data the callback gets isForce false, so the update is optional.
                showUpgradeDialog(context, responseData, isWifi);
            }
        }

        LogUtil.i(TAG, "onPostExecute   --->");
    }

    /**
     * 启动下载更新
     *
     * @param context 环境句柄
     * @param action  action for Intent
     */
    public void startService(Context context, String action, final ResponseData data) {
        // Only context and action are guarded; the URL, patch URL and MD5 all come from
        // data.updateInfo.
        if (context == null || TextUtils.isEmpty(action)) {
            LogUtil.e(TAG, "startService invalid parameters!");
            return;
        }

        // The local file name is derived from the full download URL by UpdateManager.
        final String fileName = UpdateManager.getFileNameByString(data.updateInfo.url);

        // An explicit intent to UpdateService carries the full and patch URLs, the expected MD5,
        // and the two switches held by this instance.
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(action);
        intent.putExtra("extra_update_download_url", data.updateInfo.url);
        intent.putExtra("extra_update_download_url_patch", data.updateInfo.patchUrl);
        intent.putExtra("extra_update_apk_md5", data.updateInfo.md5);
        intent.putExtra("extra_md5_is_switch_on", isMd5On);
        intent.putExtra("extra_patch_is_switch_on", isPatchOn);
        intent.putExtra("extra_update_download_file_name", fileName);
        // The app name string resource is passed as the download title.
        intent.putExtra("extra_update_download_title_name", context.getString(R.string
                .app_name));

        // Restricting the intent to this app's own package keeps it on this app's UpdateService.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * The context is unused here; the method only forwards to mCallback, so showing any UI is up
     * to the caller's callback.
     */
    private void showUpgradeDialog(Context context, ResponseData responseData, boolean isForce) {
        if (mCallback != null) {
            mCallback.onUpgradeData(responseData, isForce);
        }
    }

    /**
     * Holder class whose static initializer creates the single instance on first access.
     */
    private static class Factory {
        private static AppUpgradeCallbackImpl instance = new AppUpgradeCallbackImpl();
    }
}
