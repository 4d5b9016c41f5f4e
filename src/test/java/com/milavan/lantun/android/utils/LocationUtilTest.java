/*
 * Writes Settings.Secure.LOCATION_MODE through the application's content resolver and checks that
 * LocationUtil.isLocationEnabled follows it: high accuracy reads as enabled, off as disabled.
 */
package com.milavan.lantun.android.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {

    @Test
    public void followsTheLocationModeSetting() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertTrue(LocationUtil.isLocationEnabled(app));
        // Rewriting the same setting in one test shows the result comes from a fresh read each
        // time, not a value kept from the first call.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertFalse(LocationUtil.isLocationEnabled(app));
    }
}
