package com.milavan.android.dynamic.component.amap.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.api.location.AMapLocation;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The SDK delivers no fix here; the test plays its AMapLocationListener calls. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    private final List<String> got = new ArrayList<>();

    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationChange(AMapLocation location) {
            got.add(location.getLatitude() + "," + location.getLongitude());
        }

        @Override
        public void onError(int errCode, String msg) {
            got.add("error " + errCode);
        }
    };

    @Before
    public void setUp() {
        LogUtil.initialize("test");
        GlobalHolder.setApplication(RuntimeEnvironment.getApplication());
    }

    static AMapLocation fix(double lat, int errorCode) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(120);
        location.setErrorCode(errorCode);
        return location;
    }

    @Test
    public void onceDeliversOneResultAndContinuousUntilStopped() throws Exception {
        LocationManagerSingleton manager = LocationManagerSingleton.getInstance();
        Field f = LocationManagerSingleton.class.getDeclaredField("mDelegate");
        f.setAccessible(true);
        LocationManagerImpl sdkListener = (LocationManagerImpl) f.get(manager);
        assertNull(manager.getLastKnownLocation());

        manager.startLocationOnce(callback);
        sdkListener.onLocationChanged(null);
        sdkListener.onLocationChanged(fix(30, 12));
        sdkListener.onLocationChanged(fix(31, 0));
        assertEquals("[error 12]", got.toString());

        got.clear();
        manager.startLocationContinuously(callback, 2000);
        sdkListener.onLocationChanged(fix(30, 0));
        sdkListener.onLocationChanged(fix(31, 0));
        manager.stopLocation();
        sdkListener.onLocationChanged(fix(32, 0));
        assertEquals("[30.0,120.0, 31.0,120.0]", got.toString());
        assertNull(manager.getLastKnownLocation());
    }
}
