package com.milavan.android.dynamic.component.download;

/**
 * Progress and outcome of a FileDownloader download. onSuccess gets an absolute local path, and
 * onFail gets the COLUMN_REASON value read as a string (ERROR_UNKNOWN for a task that is gone).
 */
public interface DownloadCallback {

    /**
     * 下载进度回调
     *
     * @param currentSize
     * @param totalSize
     */
    void onProgress(int currentSize, int totalSize);

    /**
     * 下载完成回调
     *
     * @param filePath
     */
    void onSuccess(String filePath);

    /**
     * 下载失败回调
     *
     * @param reason
     */
    void onFail(String reason);
}
