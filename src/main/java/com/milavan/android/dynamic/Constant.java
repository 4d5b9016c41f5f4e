/*
 * Works out, once per process, a base directory for app files and creates it. It tries the app's
 * external files directory, then its external cache directory, then an AppDir folder under
 * external storage, and keeps the first that gives a non-empty path. The nested Capture class
 * derives a captures subdirectory from that base and creates it when first used, while Permission
 * holds request codes.
 */
package com.milavan.android.dynamic;

import android.os.Environment;
import android.text.TextUtils;

import com.milavan.android.dynamic.utils.FileUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.io.File;

public class Constant {

    public static final String TAG = "Constant";

    public static final String PREFIX_DRAWABLE = "res://";
    public static final String PREFIX_LOCAL = "path://";
    public static final String APP_BASE_DIR;

    static {
        String dir = "";
        // Reads the Application from GlobalHolder, so setApplication must have run before this
        // class is first initialized.
        File appFilesDir = GlobalHolder.getApplication().getExternalFilesDir(null);
        if (appFilesDir != null) {
            dir = appFilesDir.getAbsolutePath();
        }
        if (TextUtils.isEmpty(dir)) {
            File appCacheDir = GlobalHolder.getApplication().getExternalCacheDir();
            if (appCacheDir != null) {
                dir = appCacheDir.getAbsolutePath();
            }
        }
        if (TextUtils.isEmpty(dir)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir != null) {
                dir = sdcardDir.getAbsolutePath() + File.separator + "AppDir";
            }
        }
        APP_BASE_DIR = dir;
        LogUtil.i(TAG, "initBaseDir, dir = " + APP_BASE_DIR);
        FileUtil.mkdirs(APP_BASE_DIR);
    }

    public static class Permission {
        /**
         * Each request code has a distinct value, so a permission result can be matched to the
         * request that asked for it.
         */
        public static final int REQUEST_CODE_DEFAULT = 0x1001;
        public static final int REQUEST_CODE_INIT = 0x1002;
        public static final int REQUEST_CODE_CALL = 0x1003;
        public static final int REQUEST_CODE_PHOTO_CAPTURE = 0x1004;
        public static final int REQUEST_CODE_PHOTO_SELECT = 0x1005;
        public static final int REQUEST_LOCATION = 0x1006;
    }

    public static class Capture {
        public static final String CAPTURE_BASE_DIR;

        static {
            // Runs on first use of Capture, which first initializes Constant because it reads
            // APP_BASE_DIR; for example, a base of /x gives /x/captures.
            CAPTURE_BASE_DIR = APP_BASE_DIR + File.separator + "captures";
            LogUtil.i(TAG, "initCaptureDir, dir = " + CAPTURE_BASE_DIR);
            FileUtil.mkdirs(CAPTURE_BASE_DIR);
        }
    }
}
