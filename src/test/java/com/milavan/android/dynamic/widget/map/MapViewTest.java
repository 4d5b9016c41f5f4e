/*
 * Robolectric tests of MapView's overlay API. Each draw call returns a string id and stores the
 * AMap overlay object in a private list, which the tests read by reflection; update and remove
 * calls find the overlay again by that id. The second test checks that a null position yields a
 * null id with nothing added, and that zoom levels outside the map's own minimum and maximum throw
 * InvalidParameterException.
 */
package com.milavan.android.dynamic.widget.map;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    private static final LatLng A = new LatLng(30.1, 120.1);
    private static final LatLng B = new LatLng(30.2, 120.2);
    /**
     * A 4x4 bitmap serves both as the marker icon and as the line texture.
     */
    private final Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private MapView map;

    @Before
    public void setUp() {
        map = new MapView(RuntimeEnvironment.getApplication());
    }

    /** The overlays kept for the ids (AMap's own overlay queries need its native part). */
    private <T> List<T> overlays(String field) {
        // The field is read by reflection; the element type is not checked, so each caller picks
        // the type it expects.
        return ReflectionHelpers.getField(map, field);
    }

    /** Markers, textured lines and circles also run through Site, Route and Fence (MapDrawableTest). */
    @Test
    public void drawsUpdatesAndRemovesOverlaysById() {
        String markerId = map.drawMarker(A, icon, 0.5f, 1f, true, false, "site-1");
        Marker marker = this.<Marker>overlays("mMarkerList").get(0);
        // The assertions read the Marker fetched before the update, so updateMarker changes the
        // existing marker in place: clickable, draggable and attached object all take the new
        // values.
        map.updateMarker(markerId, icon, 0.2f, 0.3f, false, true, "site-2");
        assertFalse(marker.isClickable());
        assertTrue(marker.isDraggable());
        assertEquals("site-2", marker.getObject());

        String lineId = map.drawPolyline(Arrays.asList(A, B), Color.RED, 5);
        // This overload draws a textured line of width 8 instead of a coloured one.
        String textureId = map.drawPolyline(Arrays.asList(A, B), icon, 8);
        List<Polyline> lines = overlays("mPolylineList");
        Polyline line = lines.get(0);
        assertEquals(Color.RED, line.getColor());
        map.updatePolyline(lineId, Collections.singletonList(B), Color.BLUE, 7);
        assertEquals(Collections.singletonList(B), line.getPoints());
        assertEquals(Color.BLUE, line.getColor());
        // Removing the first line shifts the textured line to index 0 of the same list object.
        map.removePolyline(lineId);
        assertEquals(textureId, lines.get(0).getId());

        String circleId = map.drawCircle(A, 100, Color.RED, Color.BLUE, 2f);
        Circle circle = this.<Circle>overlays("mCircleList").get(0);
        // With a null centre the circle keeps its radius of 100, so the new radius of 300 is not
        // applied.
        map.updateCircle(circleId, null, 300, Color.GREEN, Color.GREEN, 1f);
        assertEquals(100, circle.getRadius(), 0);
        // An unknown id removes nothing and throws nothing.
        map.removeCircle("CIRCLE-unknown");
        // removeAll empties the marker, polyline and circle lists; `lines` still refers to the
        // same list and shows it empty.
        map.removeAll();
        assertTrue(overlays("mMarkerList").isEmpty());
        assertTrue(lines.isEmpty());
        assertTrue(overlays("mCircleList").isEmpty());
    }

    @Test
    public void rejectsMissingPositionsAndZoomOutOfRange() {
        assertNull(map.drawMarker(null, icon, 0.5f, 0.5f, true, false, null));
        assertNull(map.drawPolyline(null, icon, 5));
        assertNull(map.drawCircle(null, 10, Color.RED, Color.RED, 1f));
        assertTrue(overlays("mMarkerList").isEmpty());

        float max = map.getMap().getMaxZoomLevel();
        // The maximum itself is accepted; one above it throws, as does one below the minimum in
        // setZoomAndCenter.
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
