/*
 * Drives LocationManagerSingleton without a real fix by calling the SDK-facing listener it
 * delegates to. It pulls that listener out of the private field mDelegate and feeds it fixes
 * directly. Results reach this test as LocationCallback calls and are recorded in order. One-shot
 * and continuous requests are checked against the same stream of calls.
 */
package com.milavan.android.dynamic.component.amap.location;

import static org.junit.Assert.*;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The SDK delivers no fix here; the test plays its AMapLocationListener calls. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest implements LocationCallback {

    private final List<String> got = new ArrayList<>();

    @Override
    public void onLocationChange(AMapLocation location) {
        // Only the latitude is recorded; a double prints as "32.0", which is the form the
        // assertion expects.
        got.add("at " + location.getLatitude());
    }

    @Override
    public void onError(int errCode, String msg) {
        got.add("error " + errCode);
    }

    /**
     * Builds a fix with a given error code; 0 is treated as a valid fix and any other code as an
     * error, as the expected results show.
     */
    private static AMapLocation fix(double lat, int errorCode) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setErrorCode(errorCode);
        return location;
    }

    @Test
    public void onceDeliversOneResultAndContinuousUntilStopped() {
        LocationManagerSingleton manager = LocationManagerSingleton.getInstance();
        // This delegate is the AMapLocationListener the SDK would call, so calling it stands in
        // for real fixes.
        LocationManagerImpl sdkListener = ReflectionHelpers.getField(manager, "mDelegate");
        assertNull(manager.getLastKnownLocation());

        manager.startLocationOnce(this);
        // A null fix produces no callback at all.
        sdkListener.onLocationChanged(null);
        // An error also ends a one-shot request, so the valid fix at 31 that follows is not
        // delivered.
        sdkListener.onLocationChanged(fix(30, 12));
        sdkListener.onLocationChanged(fix(31, 0));
        // Continuous mode delivers every valid fix (32 and 33) until stopLocation.
        manager.startLocationContinuously(this, 2000);
        sdkListener.onLocationChanged(fix(32, 0));
        sdkListener.onLocationChanged(fix(33, 0));
        manager.stopLocation();
        sdkListener.onLocationChanged(fix(34, 0));
        assertEquals("[error 12, at 32.0, at 33.0]", got.toString());
        // Even after two valid fixes, no last known location is reported once location has been
        // stopped.
        assertNull(manager.getLastKnownLocation());
    }
}
