package com.milavan.android.dynamic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.milavan.android.dynamic.GlobalHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AMapUtilTest {

    private static final LatLng A = new LatLng(30, 120);
    private static final LatLng B = new LatLng(30, 120.01);

    @Test
    public void convertsBetweenSdkPointTypes() {
        LatLonPoint p = AMapUtil.getLatLonPoint(A);
        assertEquals(A, AMapUtil.getLatLng(p));
        DPoint d = AMapUtil.getDPoint(B);
        assertEquals(120.01, d.getLongitude(), 0);
        assertEquals(Arrays.asList(A, B), AMapUtil.getLatLngListForDPoint(AMapUtil.getDPointList(Arrays.asList(A, B))));
        List<LatLonPoint> points = AMapUtil.getLatLonPointList(Arrays.asList(A, B));
        assertEquals(Arrays.asList(A, B), AMapUtil.getLatLngListForLatLonPoint(points));
        assertNull(AMapUtil.getLatLonPointList(Collections.<LatLng>emptyList()));
        assertNull(AMapUtil.getLatLngListForLatLonPoint(null));
        assertNull(AMapUtil.getLatLng((DPoint) null));
    }

    @Test
    public void boundsAndDistances() {
        GlobalHolder.setApplication(RuntimeEnvironment.getApplication());
        LatLng c = new LatLng(30.01, 120.005);
        List<LatLng> list = new ArrayList<>(Arrays.asList(A, B, c));
        LatLngBounds bounds = AMapUtil.calculateBound(list);
        // no location known here: nothing is added
        assertEquals(3, list.size());
        assertEquals(new LatLng(30, 120), bounds.southwest);
        assertEquals(new LatLng(30.01, 120.01), bounds.northeast);

        // height of c over the segment A-B is the distance to its foot on the segment
        LatLng foot = new LatLng(30, 120.005);
        assertEquals(AMapUtils.calculateLineDistance(c, foot), AMapUtil.pointToLine(c, A, B), 1f);
        assertEquals(0f, AMapUtil.pointToLine(foot, A, B), 0.5f);
        assertEquals(0f, AMapUtil.pointToLine(A, A, B), 0f);
        assertEquals(AMapUtil.lineDistance(c, A), AMapUtil.pointToLine(c, A, A), 0f);

        Pair<Integer, LatLng> nearest = AMapUtil.pointToLine(c, Arrays.asList(A, B, new LatLng(30.1, 120.01)));
        // the segment B-(30.1, 120.01) passes closer to c than A-B
        assertEquals(1, (int) nearest.first);
        assertEquals(30.01, nearest.second.latitude, 1e-6);
        assertEquals(120.01, nearest.second.longitude, 1e-6);
        assertNull(AMapUtil.pointToLine(c, Collections.<LatLng>emptyList()));
    }
}
