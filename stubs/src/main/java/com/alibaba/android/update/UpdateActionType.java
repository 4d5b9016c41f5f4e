/*
 * Stand-in for the update library's download actions (the intent actions of UpdateService).
 */
package com.alibaba.android.update;

public enum UpdateActionType {
    ACTION_DOWNLOAD,
    ACTION_DOWNLOAD_SILENT
}
