/*
 * Builds Intents without launching them, one to dial a number directly with ACTION_CALL and one to
 * open the system location settings; the caller must start them.
 */
package com.milavan.android.dynamic.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentUtil {
    private static final String TAG = "IntentUtil";

    public static Intent callPhone(String phone) {
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
    }

    public static Intent openLocationSetting(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
