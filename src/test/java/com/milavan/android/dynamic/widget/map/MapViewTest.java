package com.milavan.android.dynamic.widget.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    private static final LatLng A = new LatLng(30.1, 120.1);
    private static final LatLng B = new LatLng(30.2, 120.2);

    private MapView map;

    @Before
    public void setUp() {
        LogUtil.initialize("test");
        GlobalHolder.setApplication(RuntimeEnvironment.getApplication());
        map = new MapView(RuntimeEnvironment.getApplication());
    }

    /** The overlays the view keeps for its ids (AMap's own overlay queries need its native part). */
    @SuppressWarnings("unchecked")
    static <T> List<T> overlays(MapView view, String field) throws Exception {
        Field f = MapView.class.getDeclaredField(field);
        f.setAccessible(true);
        return (List<T>) f.get(view);
    }

    private static Bitmap icon() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void drawsUpdatesAndRemovesOverlaysById() throws Exception {
        String markerId = map.drawMarker(A, icon(), 0.5f, 1f, true, false, "site-1");
        Marker marker = MapViewTest.<Marker>overlays(map, "mMarkerList").get(0);
        assertEquals(markerId, marker.getId());
        assertEquals(A, marker.getPosition());
        assertEquals(1f, marker.getAnchorV(), 0f);
        assertTrue(marker.isClickable());
        assertEquals("site-1", marker.getObject());
        map.updateMarker(markerId, icon(), 0.2f, 0.3f, false, true, "site-2");
        assertEquals(0.2f, marker.getAnchorU(), 0f);
        assertFalse(marker.isClickable());
        assertTrue(marker.isDraggable());
        assertEquals("site-2", marker.getObject());

        String lineId = map.drawPolyline(Arrays.asList(A, B), Color.RED, 5);
        String textureId = map.drawPolyline(Arrays.asList(A, B), icon(), 8);
        List<Polyline> lines = overlays(map, "mPolylineList");
        Polyline line = lines.get(0);
        assertEquals(lineId, line.getId());
        assertEquals(Color.RED, line.getColor());
        assertNotNull(lines.get(1).getOptions().getCustomTexture());
        assertTrue(lines.get(1).getOptions().isUseTexture());
        map.updatePolyline(lineId, Collections.singletonList(B), Color.BLUE, 7);
        assertEquals(Collections.singletonList(B), line.getPoints());
        assertEquals(Color.BLUE, line.getColor());
        assertEquals(7f, line.getWidth(), 0f);
        map.updatePolyline(textureId, Arrays.asList(B, A), icon(), 9);
        assertEquals(9f, lines.get(1).getWidth(), 0f);

        String circleId = map.drawCircle(A, 100, Color.RED, Color.BLUE, 2f);
        Circle circle = MapViewTest.<Circle>overlays(map, "mCircleList").get(0);
        assertEquals(Color.BLUE, circle.getStrokeColor());
        map.updateCircle(circleId, B, 200, Color.GREEN, Color.BLACK, 3f);
        assertEquals(B, circle.getCenter());
        assertEquals(200, circle.getRadius(), 0);
        assertEquals(Color.GREEN, circle.getFillColor());
        assertEquals(Color.BLACK, circle.getStrokeColor());

        map.removeMarkers(markerId);
        assertTrue(marker.isRemoved());
        assertTrue(overlays(map, "mMarkerList").isEmpty());
        map.removePolyline(lineId);
        assertEquals(1, lines.size());
        assertSame(textureId, lines.get(0).getId());
        map.removeCircle(circleId);
        assertTrue(overlays(map, "mCircleList").isEmpty());

        // removed ids no longer reach anything
        map.updateCircle(circleId, A, 1, Color.RED, Color.RED, 1f);
        assertEquals(B, circle.getCenter());
        map.drawMarker(A, null, 0.5f, 0.5f, true, false, null);
        map.removeAll();
        assertTrue(overlays(map, "mMarkerList").isEmpty());
        assertTrue(lines.isEmpty());
    }

    @Test
    public void rejectsMissingInputAndZoomOutOfRange() throws Exception {
        assertNull(map.drawMarker(null, icon(), 0.5f, 0.5f, true, false, null));
        assertNull(map.drawPolyline(null, Color.RED, 5));
        assertNull(map.drawPolyline(null, icon(), 5));
        assertNull(map.drawCircle(null, 10, Color.RED, Color.RED, 1f));
        assertTrue(overlays(map, "mMarkerList").isEmpty());
        assertTrue(overlays(map, "mPolylineList").isEmpty());

        String circleId = map.drawCircle(A, 100, Color.RED, Color.BLUE, 2f);
        map.updateCircle(circleId, null, 300, Color.GREEN, Color.GREEN, 1f);
        Circle circle = MapViewTest.<Circle>overlays(map, "mCircleList").get(0);
        assertEquals(100, circle.getRadius(), 0);
        map.removeCircle("");
        map.removeCircle("CIRCLE-unknown");
        assertEquals(1, overlays(map, "mCircleList").size());

        float max = map.getMap().getMaxZoomLevel();
        map.setZoom(max, false);
        try {
            map.setZoom(max + 1, false);
            fail();
        } catch (InvalidParameterException expected) {
        }
        try {
            map.setZoomAndCenter(map.getMap().getMinZoomLevel() - 1, A, true);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }
}
