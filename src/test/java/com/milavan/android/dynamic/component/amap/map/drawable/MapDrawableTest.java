package com.milavan.android.dynamic.component.amap.map.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.utils.DisplayUtil;
import com.milavan.android.dynamic.widget.map.MapView;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapDrawableTest {

    private static final LatLng A = new LatLng(30.1, 120.1);
    private static final LatLng B = new LatLng(30.2, 120.2);

    private MapView map;

    @Before
    public void setUp() {
        LogUtil.initialize("test");
        GlobalHolder.setApplication(RuntimeEnvironment.getApplication());
        map = new MapView(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> overlays(String field) throws Exception {
        Field f = MapView.class.getDeclaredField(field);
        f.setAccessible(true);
        return (List<T>) f.get(map);
    }

    @Test
    public void siteDrawsRefreshesAndRemovesItsMarker() throws Exception {
        Site site = new Site(map);
        site.setPosition(A);
        site.setIcon(Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888));
        site.draw();
        Marker marker = this.<Marker>overlays("mMarkerList").get(0);
        assertEquals(A, marker.getPosition());
        // bottom-centre of the icon sits on the position
        assertEquals(0.5f, marker.getAnchorU(), 0f);
        assertEquals(1f, marker.getAnchorV(), 0f);
        assertTrue(marker.isClickable());

        site.setAnchorV(0.5f);
        site.refresh();
        assertEquals(0.5f, marker.getAnchorV(), 0f);
        site.remove();
        assertTrue(marker.isRemoved());
        assertTrue(overlays("mMarkerList").isEmpty());
    }

    @Test
    public void routeDrawsTexturedLineAndKeepsPointsOnEmptyInput() throws Exception {
        Route route = new Route(map);
        route.setPoints(Arrays.asList(A, B));
        route.draw();
        Polyline line = this.<Polyline>overlays("mPolylineList").get(0);
        assertEquals(Arrays.asList(A, B), line.getPoints());
        assertNotNull(line.getOptions().getCustomTexture());
        assertEquals(DisplayUtil.dip2px(RuntimeEnvironment.getApplication(), 32), line.getWidth(), 0f);

        route.setPoints(new ArrayList<LatLng>());
        assertEquals(Arrays.asList(A, B), route.getPoints());
        route.setPoints(Arrays.asList(B, A, B));
        route.refresh();
        assertEquals(Arrays.asList(B, A, B), line.getPoints());
        route.remove();
        assertTrue(overlays("mPolylineList").isEmpty());
    }

    @Test
    public void fenceDrawsRefreshesAndRemovesItsCircle() throws Exception {
        Fence fence = new Fence(map);
        fence.setPosition(A);
        fence.setRadius(150);
        fence.draw();
        List<Circle> circles = overlays("mCircleList");
        Circle circle = circles.get(0);
        assertEquals(A, circle.getCenter());
        assertEquals(150, circle.getRadius(), 0);
        assertEquals(5f, circle.getStrokeWidth(), 0f);

        fence.setPosition(B);
        fence.setRadius(300);
        fence.refresh();
        assertSame(circle, circles.get(0));
        assertEquals(B, circle.getCenter());
        assertEquals(300, circle.getRadius(), 0);
        fence.remove();
        assertTrue(circles.isEmpty());
    }
}
