/*
 * Stand-in for the update library's download service; set-up part only (the download belongs to
 * the upgrade issue).
 */
package com.alibaba.android.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
