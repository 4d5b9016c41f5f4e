/*
 * Shows an app-update prompt built from a ResponseData and, once the user accepts, downloads and
 * installs the package inside the same dialog. show (also reached through onUpgradeData) stores
 * the data and force flag, then opens a centered, non-cancelable dialog with the hint view. Its
 * upgrade button calls startUpgrade, which either installs a finished download found in FileCache
 * under the package URL, or swaps in the progress view and starts FileDownloader with this object
 * as its callback. The download callbacks then update the progress bar and size text, and finally
 * dismiss the dialog and either install the file or show a toast.
 */
package com.milavan.lantun.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.update4mtl.data.ResponseData;
import com.milavan.android.dynamic.component.download.DownloadCallback;
import com.milavan.android.dynamic.component.download.FileDownloader;
import com.milavan.android.dynamic.utils.DisplayUtil;
import com.milavan.android.dynamic.utils.ToastUtil;
import com.milavan.lantun.android.LanTunApplication;
import com.milavan.lantun.android.R;
import com.milavan.lantun.android.component.cache.FileCache;
import com.milavan.tmsx.middleware.component.upgrade.UpgradeCallback;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

/**
 * 版本更新弹窗
 */
public class UpgradeDialog implements DownloadCallback, UpgradeCallback {

    private static final String TAG = "UpgradeDialog";

    private Context mContext;

    private Dialog mDialog;

    // data
    private ResponseData mResponseData;
    /**
     * When true, both the hint view and the downloading view hide their cancel button and divider,
     * so the user can only go forward.
     */
    private boolean mIsForce;

    // view
    private ProgressBar mProgressBar;
    /**
     * Set only by getDownloadingView; onProgress writes to these, and startUpgrade builds that
     * view before it starts the download.
     */
    private TextView mTvFileSize;

    // downloader
    private FileDownloader mFileDownloader;

    /**
     * Only keeps the context; the Dialog itself is built anew on each show call.
     */
    public UpgradeDialog(Context context) {
        mContext = context;
    }

    /**
     * Show
     *
     * @param data    Data
     * @param isForce Is force upgrade
     */
    public void show(ResponseData data, boolean isForce) {
        // getHintView reads both fields, so they must be set before the view is built below.
        mResponseData = data;
        mIsForce = isForce;

        // Each call makes a new Dialog and replaces mDialog, so every later dismiss and
        // setContentView acts on the latest one.
        mDialog = new Dialog(mContext, R.style.UpgradeDialog);

        View view = getHintView();

        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        // Screen width minus the horizontal margin on both sides, e.g. a 1080 px screen with a 48
        // px margin gives a 984 px wide window.
        params.width = DisplayUtil.getScreenMetrics(mContext).x - mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_upgrade_margin_hor) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(params);
        mDialog.getWindow().setGravity(Gravity.CENTER);

        mDialog.setContentView(view);
        // With back-key cancel and outside-touch cancel both off, the dialog closes only through
        // its buttons or the download callbacks.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * An update found by AppUpgradeWrapper.checkUpdate is shown in this dialog.
     */
    @Override
    public void onUpgradeData(ResponseData data, boolean forceUpgrade) {
        show(data, forceUpgrade);
    }

    /**
     * 提示视图
     *
     * @return View
     */
    private View getHintView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_upgrade, null);

        TextView tvTitle = view.findViewById(R.id.dialog_upgrade_tv_title);
        TextView tvDesc = view.findViewById(R.id.dialog_upgrade_tv_desc);
        TextView tvCancel = view.findViewById(R.id.dialog_upgrade_btn_cancel);
        View divider = view.findViewById(R.id.dialog_upgrade_btn_divider_ver);
        TextView tvUpgrade = view.findViewById(R.id.dialog_upgrade_btn_upgrade);

        // Forced upgrade leaves the upgrade button as the only action.
        if (mIsForce) {
            tvCancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(String.format("%s 版本更新", mResponseData.updateInfo.version));
        tvDesc.setText(mResponseData.updateInfo.info);

        // 事件
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tvUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpgrade();
            }
        });

        return view;
    }

    /**
     * 下载视图
     *
     * @return View
     */
    private View getDownloadingView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_upgrade_downloading, null);

        mProgressBar = view.findViewById(R.id.dialog_upgrade_progress);
        mTvFileSize = view.findViewById(R.id.dialog_upgrade_tv_file_size);
        View divider = view.findViewById(R.id.dialog_upgrade_btn_divider_hor);
        TextView tvCancel = view.findViewById(R.id.dialog_upgrade_btn_cancel);

        if (mIsForce) {
            divider.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
        }

        // 事件
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The downloader exists here because this view is shown only from startUpgrade,
                // after the downloader has been created.
                mDialog.dismiss();
                // 停止下载
                mFileDownloader.stop();
            }
        });

        return view;
    }

    /**
     * 开始更新
     */
    private void startUpgrade() {
        LogUtil.d(TAG, "startUpgrade");

        // Created once, with the application context, and reused if the user starts the upgrade
        // again.
        if (mFileDownloader == null) {
            mFileDownloader = new FileDownloader(LanTunApplication.getInstance().getApplicationContext());
        }

        String apkUrl = mResponseData.updateInfo.url;
        // FileCache maps the package URL to the download id saved at the last start, so the same
        // URL can reuse a finished download instead of fetching it again.
        Long downloadId = FileCache.getInstance().get(apkUrl, Long.class);
        LogUtil.d(TAG, "startUpgrade, apkUrl: " + apkUrl + ", downloadId: " + downloadId);
        // This branch installs straight away and leaves the dialog open; only the download path
        // dismisses it in onSuccess or onFail.
        if (downloadId != null && mFileDownloader.isCompleted(downloadId)) {
            AppUtil.installApk(LanTunApplication.getInstance(), mFileDownloader.getDestFilePath(downloadId));
        } else {
            // 切换视图
            View view = getDownloadingView();
            mDialog.setContentView(view);

            // The callback is registered before start so that progress and result events reach
            // this dialog.
            mFileDownloader.setDownloadCallback(this);
            downloadId = mFileDownloader.start(apkUrl);
            // Saving the new id under the URL lets the next startUpgrade call find the finished
            // file.
            FileCache.getInstance().put(apkUrl, downloadId);
        }
    }

    @Override
    public void onProgress(int downloadedBytes, int totalBytes) {
        // An unknown or zero total is only logged; the bar and text keep their last values, and
        // the percentage division is skipped.
        if (totalBytes > 0) {
            // Float math before the int cast, e.g. 5,242,880 of 20,971,520 bytes gives 25.
            int progress = (int) (downloadedBytes * 100.0f / totalBytes);
            mProgressBar.setProgress(progress);
            mTvFileSize.setText(String.format("%sM / %sM", bytes2Mb(downloadedBytes), bytes2Mb(totalBytes)));

            LogUtil.d(TAG, "onProgress, downloadedBytes: " + downloadedBytes + ", totalBytes: " + totalBytes + ", progress: " + progress);
        } else {
            LogUtil.e(TAG, "onProgress, downloadedBytes: " + downloadedBytes + ", totalBytes: " + totalBytes);
        }
    }

    @Override
    public void onSuccess(String filePath) {
        LogUtil.d(TAG, "onSuccess, filePath: " + filePath);

        // Dismissed before install so the dialog does not stay over the installer.
        mDialog.dismiss();
        AppUtil.installApk(LanTunApplication.getInstance(), filePath);
    }

    @Override
    public void onFail(String reason) {
        LogUtil.d(TAG, "onFail, reason: " + reason);

        mDialog.dismiss();
        ToastUtil.show("下载失败, " + reason);
    }

    /**
     * 字节数转 MB
     *
     * @param bytes Bytes
     * @return MB
     */
    private String bytes2Mb(int bytes) {
        // Divides by 1024 twice in float and keeps one decimal, e.g. 1,572,864 bytes gives "1.5";
        // String.format uses the default locale for the decimal separator.
        return String.format("%.1f", bytes * 1.0f / 1024 / 1024);
    }
}
