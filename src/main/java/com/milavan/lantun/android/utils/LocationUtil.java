/*
 * Reports whether any location source is switched on in system settings. On KitKat and later it
 * reads the location mode, and on older releases it reads the list of allowed providers.
 */
package com.milavan.lantun.android.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.milavan.tmsx.middleware.utils.LogUtil;

public class LocationUtil {

    private static final String TAG = "LocationUtil";


    public static boolean isLocationEnabled(Context context) {
        boolean isLocationEnabled = false;
        // From KitKat on, any mode other than LOCATION_MODE_OFF counts as enabled, including
        // sensors only. A missing setting is logged and treated as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                LogUtil.e(TAG, "failed", e);
                return isLocationEnabled;
            }
            isLocationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before KitKat the setting is a list of enabled providers, so a null or empty string
            // means location is off.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isLocationEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return isLocationEnabled;
    }
}
