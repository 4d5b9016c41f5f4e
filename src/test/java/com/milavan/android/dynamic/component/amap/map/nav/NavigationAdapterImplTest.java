package com.milavan.android.dynamic.component.amap.map.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The SDK delivers no fix here, so the test plays the location callback. The route page then
 * gets its parameters; the navigation core is native and stops it from opening here.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationAdapterImplTest {

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void oneFixOpensTheDrivingRoutePage() throws Exception {
        LogUtil.initialize("test");
        Application app = RuntimeEnvironment.getApplication();
        Object before = field(AmapNaviPage.getInstance(), "mParams");
        NavigationAdapterImpl adapter = new NavigationAdapterImpl();
        LatLng target = new LatLng(30.3, 120.3);
        adapter.startNavigation(app, target);
        AMapLocationListener listener = (AMapLocationListener) field(adapter, "mLocationListener");

        AMapLocation failed = new AMapLocation("gps");
        failed.setErrorCode(12);
        listener.onLocationChanged(failed);
        listener.onLocationChanged(null);
        assertSame(before, field(AmapNaviPage.getInstance(), "mParams"));

        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.1);
        fix.setLongitude(120.1);
        listener.onLocationChanged(fix);
        AmapNaviParams params = (AmapNaviParams) field(AmapNaviPage.getInstance(), "mParams");
        assertEquals(AmapNaviType.DRIVER, params.getNaviType());
        assertEquals(new LatLng(30.1, 120.1), params.getStart().getCoordinate());
        assertEquals(target, params.getEnd().getCoordinate());
    }
}
