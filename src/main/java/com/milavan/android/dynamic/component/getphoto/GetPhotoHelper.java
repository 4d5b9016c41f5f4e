package com.milavan.android.dynamic.component.getphoto;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.milavan.android.dynamic.Constant;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.utils.FileUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.io.File;

/**
 * Builds the camera and album intents that GetPhoto starts, and turns the album's answer into a
 * file path.
 */
public class GetPhotoHelper {

    private static final String TAG = "GetPhotoHelper";

    /**
     * The camera writes the picture to filePath. From API 24 the file is handed over through the
     * app's FileProvider (authority: package name + ".provider", as AppUtil uses it).
     */
    public static Intent takePhoto(String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = GlobalHolder.getApplication();
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        LogUtil.d(TAG, "takePhoto, uri: " + uri);
        return intent;
    }

    public static Intent selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * A file Uri gives its path. A content Uri gives the media store's file path when it can be
     * read, else the photo is copied into the capture folder. Null when nothing can be had.
     */
    public static String getSelectPhotoPath(Context context, Intent data) {
        Uri uri = (null != data) ? data.getData() : null;
        if (null == uri) {
            LogUtil.w(TAG, "getSelectPhotoPath, no uri");
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getSelectPhotoPath, query fail", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
            path = FileUtil.makeFileName(Constant.Capture.CAPTURE_BASE_DIR, "IMG_", ".jpg");
            if (!FileUtil.copyFile(context.getContentResolver(), uri, path)) {
                path = null;
            }
        }
        LogUtil.d(TAG, "getSelectPhotoPath, path: " + path);
        return path;
    }
}
