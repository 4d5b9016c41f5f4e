/*
 * Exercises three map drawables (Site, Route and Fence) against a real MapView built under
 * Robolectric. Each one goes through draw, refresh and remove. draw adds an SDK object to one of
 * the view's private lists (mMarkerList, mPolylineList or mCircleList), read here by reflection.
 * refresh changes that same object in place rather than adding another, and remove takes it off
 * the map.
 */
package com.milavan.android.dynamic.component.amap.map.drawable;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.milavan.android.dynamic.utils.DisplayUtil;
import com.milavan.android.dynamic.widget.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapDrawableTest {

    /**
     * Two fixed points, used as positions, route ends and circle centres.
     */
    private static final LatLng A = new LatLng(30.1, 120.1);
    private static final LatLng B = new LatLng(30.2, 120.2);

    /**
     * Returns the first element of the named private list, or null when the list is empty; the
     * null case is how the test sees that remove emptied the list.
     */
    private static <T> T first(MapView map, String field) {
        List<T> list = ReflectionHelpers.getField(map, field);
        return list.isEmpty() ? null : list.get(0);
    }

    @Test
    public void siteRouteAndFenceDrawRefreshAndRemoveThemselves() {
        MapView map = new MapView(RuntimeEnvironment.getApplication());

        Site site = new Site(map);
        site.setPosition(A);
        site.setIcon(Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888));
        site.draw();
        // The marker that draw placed; the later assertions read this same object after refresh
        // and remove.
        Marker marker = first(map, "mMarkerList");
        assertEquals(A, marker.getPosition());
        // the icon's bottom centre sits on the position
        assertEquals(0.5f, marker.getAnchorU(), 0f);
        assertEquals(1f, marker.getAnchorV(), 0f);
        site.setAnchorV(0.5f);
        site.refresh();
        // refresh copied the new anchor onto the existing marker instead of drawing a new one.
        assertEquals(0.5f, marker.getAnchorV(), 0f);
        site.remove();
        assertTrue(marker.isRemoved());

        Route route = new Route(map);
        route.setPoints(Arrays.asList(A, B));
        route.draw();
        Polyline line = first(map, "mPolylineList");
        // The route line is drawn with a custom texture.
        assertTrue(line.getOptions().getCustomTexture() != null);
        // The line is 32 dp wide, converted to pixels.
        assertEquals(DisplayUtil.dip2px(RuntimeEnvironment.getApplication(), 32), line.getWidth(), 0f);
        route.setPoints(new ArrayList<LatLng>());
        // Refreshing with an empty point list leaves the line's previous points (A, B) in place.
        route.refresh();
        assertEquals(Arrays.asList(A, B), line.getPoints());
        route.setPoints(Arrays.asList(B, A));
        route.refresh();
        // A non-empty list does replace the points on the same polyline.
        assertEquals(Arrays.asList(B, A), line.getPoints());
        route.remove();
        assertEquals(null, first(map, "mPolylineList"));

        Fence fence = new Fence(map);
        fence.setPosition(A);
        fence.setRadius(150);
        fence.draw();
        Circle circle = first(map, "mCircleList");
        // The radius passes through unchanged: 150 in, 150 out.
        assertEquals(150, circle.getRadius(), 0);
        fence.setPosition(B);
        fence.setRadius(300);
        fence.refresh();
        // refresh moved the existing circle and resized it rather than adding a second circle.
        assertEquals(B, circle.getCenter());
        assertEquals(300, circle.getRadius(), 0);
        fence.remove();
        assertEquals(null, first(map, "mCircleList"));
    }
}
