/*
 * Checks AMapUtil's conversions between AMap point types, the bounding box of a point list, and
 * point-to-segment distances. It uses three points about a kilometre apart near 30 N, 120 E.
 */
package com.milavan.android.dynamic.utils;

import static org.junit.Assert.*;

import android.util.Pair;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AMapUtilTest {

    private static final LatLng A = new LatLng(30, 120);
    private static final LatLng B = new LatLng(30, 120.01);
    private static final LatLng C = new LatLng(30.01, 120.005);

    @Test
    public void convertsPointTypesAndBoundsTheKnownPoints() {
        List<LatLng> ab = Arrays.asList(A, B);
        assertEquals(ab, AMapUtil.getLatLngListForDPoint(AMapUtil.getDPointList(ab)));
        assertEquals(ab, AMapUtil.getLatLngListForLatLonPoint(AMapUtil.getLatLonPointList(ab)));
        // An empty list converts to null rather than to an empty list, and a null DPoint gives a
        // null LatLng.
        assertNull(AMapUtil.getLatLonPointList(Collections.<LatLng>emptyList()));
        assertNull(AMapUtil.getLatLng((DPoint) null));

        List<LatLng> list = new ArrayList<>(Arrays.asList(A, B, C));
        LatLngBounds bounds = AMapUtil.calculateBound(list);
        // no location is known here, so none is added
        assertEquals(3, list.size());
        // The box takes the minimum and maximum of each coordinate separately. Its southwest
        // corner (30, 120) is A, while its northeast corner (30.01, 120.01) matches no single
        // point.
        assertEquals(A, bounds.southwest);
        assertEquals(new LatLng(30.01, 120.01), bounds.northeast);
    }

    @Test
    public void pointToLineDistances() {
        // C's height over A-B is its distance to its foot there
        LatLng foot = new LatLng(30, 120.005);
        // The tolerance is 1 m against AMap's own distance from C to the foot at (30, 120.005).
        assertEquals(AMapUtils.calculateLineDistance(C, foot), AMapUtil.pointToLine(C, A, B), 1f);
        assertEquals(0f, AMapUtil.pointToLine(foot, A, B), 0.5f);
        // A point at an end gives exactly 0. A segment of zero length falls back to the plain
        // distance from C to A.
        assertEquals(0f, AMapUtil.pointToLine(A, A, B), 0f);
        assertEquals(AMapUtil.lineDistance(C, A), AMapUtil.pointToLine(C, A, A), 0f);

        // the segment B-(30.1, 120.01) passes closer to C than A-B
        Pair<Integer, LatLng> nearest = AMapUtil.pointToLine(C, Arrays.asList(A, B, new LatLng(30.1, 120.01)));
        // Index 1 names the segment from list entry 1 to entry 2. That segment runs along
        // longitude 120.01, so its nearest point to C has C's latitude, 30.01.
        assertEquals(1, (int) nearest.first);
        assertEquals(30.01, nearest.second.latitude, 1e-6);
        assertNull(AMapUtil.pointToLine(C, Collections.<LatLng>emptyList()));
    }
}
