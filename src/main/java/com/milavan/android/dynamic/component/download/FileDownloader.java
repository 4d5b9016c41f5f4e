/*
 * Downloads a file through Android's DownloadManager into the app's external Downloads directory
 * and reports progress, success and failure to a DownloadCallback. start enqueues the request,
 * stores its id, and registers two listeners: a content observer on the downloads provider and a
 * receiver for the download-complete broadcast. Both lead to refreshProgress, which queries that
 * id and turns its status into callback calls. A finished, failed or vanished task, or a call to
 * stop, runs reset, which clears the id, the callback and both listeners, so setDownloadCallback
 * must be called again before the next start. isCompleted and getDestFilePath need only an id, not
 * an active download.
 */
package com.milavan.android.dynamic.component.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.milavan.tmsx.middleware.utils.LogUtil;

import java.io.File;
import java.net.URI;

public class FileDownloader {

    private static final String TAG = "FileDownloader";

    private Context mContext;

    private DownloadManager mDownloadManager;

    /**
     * Cleared by reset, so no callbacks reach it after a terminal status or after stop.
     */
    private DownloadCallback mCallback;

    private DownloadContentObserver mDownloadContentObserver;

    private DownloadCompleteReceiver mDownloadCompleteReceiver;

    /**
     * Id of the current download. -1 means none is active; reset sets this value, and start
     * returns it for an empty url.
     */
    private long mDownloadId = -1;

    public FileDownloader(Context context) {
        this.mContext = context;
        this.mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        LogUtil.d(TAG, "setDownloadCallback   <---");
        this.mCallback = downloadCallback;
        LogUtil.d(TAG, "setDownloadCallback   --->");
    }

    /**
     * 启动下载
     *
     * @param url
     */
    public long start(String url) {
        LogUtil.d(TAG, "start   <---");
        LogUtil.d(TAG, "start, url: " + url);
        if (TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, "start, url is empty");
            return -1;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        int slashIndex;
        String fileName = "file";
        slashIndex = url.lastIndexOf('/');
        if (-1 != slashIndex && slashIndex + 1 < url.length()) {
            fileName = url.substring(slashIndex + 1);
        }
        LogUtil.d(TAG, "start, fileName: " + fileName);

        // Places the file in the Downloads subfolder of the app-specific external files directory.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        // The listeners are registered only after enqueue, so refreshProgress always has a real
        // mDownloadId to query.
        mDownloadId = mDownloadManager.enqueue(request);
        LogUtil.d(TAG, "start, downloadId: " + mDownloadId);

        // 注册contentObserver
        registerContentObserver();
        // 注册广播
        registerDownloadCompleteReceiver();

        LogUtil.d(TAG, "start   --->");

        return mDownloadId;
    }

    /**
     * 终止下载
     */
    public void stop() {
        LogUtil.d(TAG, "stop   <---");
        // With no active id there is nothing to remove, but reset still runs so the listeners and
        // the callback are dropped.
        if (-1 != mDownloadId) {
            mDownloadManager.remove(mDownloadId);
        }

        // reset clears the callback, so removing the task never reaches it as an onFail.
        reset();
        LogUtil.d(TAG, "stop   --->");
    }

    /**
     * 检查指定的下载任务是否下载完成
     * 注：改接口适用于App进程被回收或重启后，没有FileDownloader对象，重新创建FileDownloader对象进行查询判定
     *
     * @param downloadId 下载信息id
     * @return
     */
    public boolean isCompleted(long downloadId) {
        LogUtil.d(TAG, "isCompleted, downloadId: " + downloadId);
        // getCursor returns the cursor already on its row, or null for an unknown id. Every path
        // below closes it.
        Cursor cursor = getCursor(downloadId);
        if (cursor == null) {
            LogUtil.e(TAG, "isCompleted getCursor fail");
            return false;
        }

        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        if (DownloadManager.STATUS_SUCCESSFUL != status) {
            LogUtil.w(TAG, "isCompleted, not complete, status: " + status);
            cursor.close();
            return false;
        }

        String localFileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        String filePath = getFilePath(localFileUri);
        File destFile = new File(filePath);
        // A successful status is not enough on its own: the file at COLUMN_LOCAL_URI must still
        // exist as a regular file, so a file deleted after downloading gives false.
        if (destFile.exists() && destFile.isFile()) {
            LogUtil.d(TAG, "isCompleted, is complete");
            cursor.close();
            return true;
        }
        LogUtil.e(TAG, "isCompleted, file not exist");
        cursor.close();
        return false;
    }

    /**
     * 取得下载文件在本地的绝对路径
     * 注：改接口适用于App进程被回收或重启后，没有FileDownloader对象，重新创建FileDownloader对象进行查询判定
     *
     * @param downloadId 下载信息id
     * @return
     */
    public String getDestFilePath(long downloadId) {
        // Returns null for an unknown id or a download without a local file yet (pending, running
        // or failed). Status and file existence are not checked.
        LogUtil.d(TAG, "getDestFilePath, downloadId: " + downloadId);
        Cursor cursor = getCursor(downloadId);
        if (cursor == null) {
            LogUtil.e(TAG, "getDestFilePath getCursor fail");
            return null;
        }
        String localFileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        // The null check is needed because URI.create in getFilePath throws on null.
        String filePath = localFileUri == null ? null : getFilePath(localFileUri);
        LogUtil.d(TAG, "getDestFilePath, filePath: " + filePath);
        cursor.close();
        return filePath;
    }

    /**
     * Returns the object to idle. It can run repeatedly, since each unregister step first checks
     * for null.
     */
    private void reset() {
        LogUtil.d(TAG, "reset");
        this.mCallback = null;
        this.mDownloadId = -1;
        unregisterContentObserver();
        unregisterDownloadCompleteReceiver();
    }

    private void registerContentObserver() {
        LogUtil.d(TAG, "registerContentObserver");
        if (mDownloadContentObserver == null) {
            mDownloadContentObserver = new DownloadContentObserver();
        }
        // Observes the whole downloads provider including descendants. refreshProgress always
        // re-queries mDownloadId, so a change to another download only causes an extra query.
        mContext.getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/"),
                true,
                mDownloadContentObserver);
    }

    private void unregisterContentObserver() {
        LogUtil.d(TAG, "unregisterContentObserver");
        if (mDownloadContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mDownloadContentObserver);
            mDownloadContentObserver = null;
        }
    }

    private void registerDownloadCompleteReceiver() {
        LogUtil.d(TAG, "registerDownloadCompleteReceiver");
        if (this.mDownloadCompleteReceiver == null) {
            this.mDownloadCompleteReceiver = new DownloadCompleteReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The complete broadcast is sent for every download; DownloadCompleteReceiver compares the
        // extra id with mDownloadId.
        mContext.registerReceiver(this.mDownloadCompleteReceiver, intentFilter);
    }

    private void unregisterDownloadCompleteReceiver() {
        LogUtil.d(TAG, "unregisterDownloadCompleteReceiver");
        if (this.mDownloadCompleteReceiver != null) {
            mContext.unregisterReceiver(this.mDownloadCompleteReceiver);
            this.mDownloadCompleteReceiver = null;
        }
    }

    /**
     * May run several times for one task. After a successful or failed status, or once the task
     * is gone (removed from outside, e.g. cancelled from the notification, reported as
     * ERROR_UNKNOWN), reset() removes both listeners and the callback.
     */
    private void refreshProgress() {
        LogUtil.d(TAG, "refreshProgress");
        Cursor cursor = getCursor(mDownloadId);
        // ERROR_UNKNOWN is passed as its decimal string, matching the string form of COLUMN_REASON
        // used for STATUS_FAILED below.
        if (cursor == null) {
            LogUtil.e(TAG, "refreshProgress getCursor fail");
            if (mCallback != null) {
                mCallback.onFail(String.valueOf(DownloadManager.ERROR_UNKNOWN));
            }
            reset();
            return;
        }
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        // Pending and paused give no callback. Running reports progress, while successful and
        // failed are terminal and end in reset.
        switch (status) {
            case DownloadManager.STATUS_PENDING:
                break;
            case DownloadManager.STATUS_PAUSED:
                break;
            case DownloadManager.STATUS_RUNNING:
                LogUtil.d(TAG, "refreshProgress STATUS_RUNNING");
                if (mCallback != null) {
                    int bytesDownloadSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // Both sizes are read as ints. The total can be -1 while DownloadManager does
                    // not yet know the file size, so onProgress may receive a negative total.
                    int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    mCallback.onProgress(bytesDownloadSoFar, totalBytes);
                }
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                LogUtil.d(TAG, "refreshProgress STATUS_SUCCESSFUL");
                if (mCallback != null) {
                    String localFileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String filePath = getFilePath(localFileUri);
                    mCallback.onSuccess(filePath);
                }
                reset();
                break;
            case DownloadManager.STATUS_FAILED:
                LogUtil.d(TAG, "refreshProgress STATUS_FAILED");
                if (mCallback != null) {
                    // COLUMN_REASON holds an integer code, so reading it as a string gives its
                    // decimal text, such as "404" for an HTTP status.
                    String reason = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                    mCallback.onFail(reason);
                }
                reset();
                break;
            default:
                break;
        }
        cursor.close();
    }

    /**
     * Returns a cursor positioned on the task's row, which the caller must close. It returns null
     * when the query yields no cursor, has no row for the id, or throws.
     */
    private Cursor getCursor(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        try {
            Cursor cursor = this.mDownloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor;
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getCursor fail", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a "file:" URI string to an absolute path. URI.create throws on null or malformed
     * input, and File(URI) throws IllegalArgumentException for a URI that is not a file URI.
     */
    private String getFilePath(String localFileUri) {
        // 字符串转URI
        URI uri = URI.create(localFileUri);
        // URI转File
        File file = new File(uri);
        // 获取文件绝对路径
        String filePath = file.getAbsolutePath();
        LogUtil.d(TAG, "getFilePath filePath: " + filePath);
        return filePath;
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                return;
            }
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for other downloads are ignored.
                if (downloadId == mDownloadId) {
                    LogUtil.i(TAG, "DownloadCompleteReceiver onReceive");
                    refreshProgress();
                }
            }
        }
    }

    private class DownloadContentObserver extends ContentObserver {

        DownloadContentObserver() {
            // new Handler() binds to the Looper of the thread that calls start. So start must run
            // on a thread with a Looper, and onChange, refreshProgress and the callbacks all run
            // on that thread.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.i(TAG, "DownloadContentObserver onChange");
            super.onChange(selfChange);
            // Runs on every provider change, so onProgress can fire many times and may repeat the
            // same byte counts.
            refreshProgress();
        }
    }
}
