/*
 * Checks that a navigation request waits for one usable location fix before opening the SDK's
 * driving route page. startNavigation registers a location listener, which the test takes from the
 * private field mLocationListener and calls directly. The page's private mParams field shows
 * whether it was opened and with what start and end.
 */
package com.milavan.android.dynamic.component.amap.map.nav;

import static org.junit.Assert.*;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


/** The test plays the SDK's fix; the route page gets its parameters (its native core opens nothing here). */
@RunWith(RobolectricTestRunner.class)
public class NavigationAdapterImplTest {

    @Test
    public void oneFixOpensTheDrivingRoutePage() throws Exception {
        // Snapshot of the page's parameters before any fix, so the test can prove that bad fixes
        // did not replace them.
        Object before = ReflectionHelpers.getField(AmapNaviPage.getInstance(), "mParams");
        NavigationAdapterImpl adapter = new NavigationAdapterImpl();
        LatLng target = new LatLng(30.3, 120.3);
        adapter.startNavigation(RuntimeEnvironment.getApplication(), target);
        AMapLocationListener listener = ReflectionHelpers.getField(adapter, "mLocationListener");

        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(12);
        listener.onLocationChanged(fix);
        listener.onLocationChanged(null);
        // Neither the error fix (code 12) nor the null fix opened the page; the parameters object
        // is the very same one as before.
        assertSame(before, ReflectionHelpers.getField(AmapNaviPage.getInstance(), "mParams"));

        fix = new AMapLocation("gps");
        fix.setLatitude(30.1);
        fix.setLongitude(120.1);
        // This fix has no error code set and is accepted.
        listener.onLocationChanged(fix);
        AmapNaviParams params = ReflectionHelpers.getField(AmapNaviPage.getInstance(), "mParams");
        assertEquals(AmapNaviType.DRIVER, params.getNaviType());
        // The start of the route is the fix's own coordinate, and the end is the target given to
        // startNavigation.
        assertEquals(new LatLng(30.1, 120.1), params.getStart().getCoordinate());
        assertEquals(target, params.getEnd().getCoordinate());
    }
}
