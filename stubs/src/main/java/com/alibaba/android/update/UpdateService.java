/*
 * Stand-in for the update library's download service: it fetches the APK named by the intent
 * into Update4MTL's download directory, off the main thread, and keeps it only when its MD5
 * matches (with the MD5 switch on). Silent downloads run only while silent updates are switched
 * on. It logs through Update4MTL.log.
 */
package com.alibaba.android.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.android.anynetwork.core.ANResponse;
import com.alibaba.android.anynetwork.plugin.allinone.AllInOneANService;
import com.alibaba.android.update4mtl.Update4MTL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateService extends Service {

    private static final String TAG = "UpdateService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || (UpdateActionType.ACTION_DOWNLOAD_SILENT.toString().equals(intent.getAction())
                && !Update4MTL.getInstance().isSilentOn())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(intent);
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    /**
     * Returns the downloaded file, or null when the download or the MD5 check fails.
     */
    File download(Intent intent) {
        String url = intent.getStringExtra("extra_update_download_url");
        String md5 = intent.getStringExtra("extra_update_apk_md5");
        String dir = Update4MTL.getInstance().getDownloadDirectory();
        File file = new File(dir != null ? dir : getExternalFilesDir(null).getPath(),
                intent.getStringExtra("extra_update_download_file_name"));
        ANResponse response = new AllInOneANService(this).get(url);
        if (!response.getNetworkIsSuccess() || response.getNetworkResponseByteBody() == null) {
            Update4MTL.log(TAG, "download failed: " + url, true);
            return null;
        }
        byte[] body = response.getNetworkResponseByteBody();
        if (intent.getBooleanExtra("extra_md5_is_switch_on", false) && md5 != null
                && !md5.equalsIgnoreCase(md5Of(body))) {
            Update4MTL.log(TAG, "md5 mismatch: " + url, true);
            return null;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        } catch (IOException e) {
            Update4MTL.log(TAG, "write failed: " + e, true);
            return null;
        }
        Update4MTL.log(TAG, "downloaded " + file, false);
        return file;
    }

    private static String md5Of(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
