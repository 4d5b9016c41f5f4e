/*
 * Weex module that launches an external app by package name, or downloads that app's APK and
 * starts installing it when the app is missing. The download id is kept in FileCache under the APK
 * URL, so a repeat call can install a finished file instead of downloading again. The module
 * registers itself as the FileDownloader callback: on success it installs the file, and on failure
 * it shows a toast.
 */
package com.milavan.lantun.android.weex.module;

import android.content.Context;
import android.content.Intent;

import com.milavan.android.dynamic.component.download.DownloadCallback;
import com.milavan.android.dynamic.component.download.FileDownloader;
import com.milavan.android.dynamic.utils.ToastUtil;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.lantun.android.LanTunApplication;
import com.milavan.lantun.android.component.cache.FileCache;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXChengYun extends WXModule implements DownloadCallback {

    private static final String TAG = "WXChengYun";
    private static final String PACKAGE_NAME = "com.milavan.android.zyb";
    private static final String APK_URL = "https://downloads.example/publish/latest/app.apk";

    /**
     * Each module instance has its own downloader, built from the application context rather than
     * the page's.
     */
    private FileDownloader mFileDownloader;


    public WXChengYun() {
        mFileDownloader = new FileDownloader(LanTunApplication.getInstance().getApplicationContext());
    }

    @JSMethod
    public void openChengYunApp(String sendMailNo, JSCallback callback) {
        // The shipment argument is only logged and is not passed to the launched app.
        LogUtil.d(TAG, "openChengYunApp, shipmentCode: " + sendMailNo);
        Context context = mWXSDKInstance.getContext();
        boolean installed = AppUtil.isAppInstalled(context, PACKAGE_NAME);
        WXResponse wxResponse;
        if (installed) {
            LogUtil.d(TAG, "openChengYunApp, installed");
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
            context.startActivity(launchIntent);
            if (callback != null) {
                // The optional callback gets code 0 when the app was launched and code -1 when a
                // download was started instead.
                wxResponse = new WXResponse<>(true);
                wxResponse.code = "0";
                wxResponse.message = "ok";
                callback.invoke(wxResponse);
            }
        } else {
            LogUtil.d(TAG, "openChengYunApp, uninstalled");
            this.downloadThenInstall();
            if (callback != null) {
                wxResponse = new WXResponse<>(false);
                wxResponse.code = "-1";
                wxResponse.message = "开始下载橙运App...";
                callback.invoke(wxResponse);
            }
        }
    }

    private void downloadThenInstall() {
        LogUtil.d(TAG, "downloadThenInstall");

        // The id is null when nothing is stored for this URL, and that leads to a fresh download.
        Long downloadId = FileCache.getInstance().get(APK_URL, Long.class);

        LogUtil.d(TAG, "downloadThenInstall, apkUrl: " + APK_URL + ", downloadId: " + downloadId);
        // Skipping the download needs both a stored id and a completed download. Otherwise a new
        // download starts and its id overwrites the stored one.
        if (downloadId != null && mFileDownloader.isCompleted(downloadId)) {
            AppUtil.installApk(LanTunApplication.getInstance(), mFileDownloader.getDestFilePath(downloadId));
            return;
        }

        // The callback is set before start, so progress and result events reach this module.
        mFileDownloader.setDownloadCallback(this);
        downloadId = mFileDownloader.start(APK_URL);
        FileCache.getInstance().put(APK_URL, downloadId);
    }

    @Override
    public void onProgress(int downloadedBytes, int totalBytes) {
        // A total of zero or less means the size is unknown, so no percentage is computed and the
        // values are logged as an error.
        if (totalBytes > 0) {
            // Multiplying by 1.0f first does the math in float, so downloadedBytes * 100 cannot
            // overflow int. For example, 512 of 2048 bytes gives 25.
            int progress = (int) (1.0f * downloadedBytes * 100 / totalBytes);
            LogUtil.d(TAG, "onProgress, downloadedBytes: " + downloadedBytes + ", totalBytes: " + totalBytes + ", progress: " + progress);
        } else {
            LogUtil.e(TAG, "onProgress, downloadedBytes: " + downloadedBytes + ", totalBytes: " + totalBytes);
        }
    }

    @Override
    public void onSuccess(String filePath) {
        LogUtil.d(TAG, "onSuccess, filePath: " + filePath);
        AppUtil.installApk(LanTunApplication.getInstance(), filePath);
    }

    @Override
    public void onFail(String reason) {
        LogUtil.d(TAG, "onFail, reason: " + reason);
        ToastUtil.show("下载失败, " + reason);
    }
}
