/*
 * Stand-in for UC's DownloadListener (UC WebView kernel): Android's own listener, so the stand-in
 * web view hands it straight to Android's WebView.
 */
package com.uc.webview.export;

public interface DownloadListener extends android.webkit.DownloadListener {
}
