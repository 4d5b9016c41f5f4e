/*
 * Converts points between AMap's LatLonPoint, DPoint and LatLng types, one at a time or as lists,
 * and computes bounds and distances over LatLng values. Each single-point converter returns null
 * for null input, and the list converters call it per element, so null entries stay null.
 * pointToLine measures a point's distance to a segment from three pairwise AMapUtils distances.
 * calculateBound widens the bounds with the last known location from LocationManagerSingleton.
 */
package com.milavan.android.dynamic.utils;

import android.util.Pair;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.services.core.LatLonPoint;
import com.milavan.android.dynamic.component.amap.location.LocationManagerSingleton;

import java.util.ArrayList;
import java.util.List;

public class AMapUtil {

    /**
     * 把LatLonPoint对象转化为LatLon对象
     */
    public static LatLng getLatLng(LatLonPoint latLonPoint) {
        if (latLonPoint == null) {
            return null;
        }
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude(), true);
    }

    /**
     * 把LatLng对象转化为LatLonPoint对象
     */
    public static LatLonPoint getLatLonPoint(LatLng latlon) {
        if (latlon == null) {
            return null;
        }
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    /**
     * LatLonPoin集合转LatLng集合
     */
    public static List<LatLng> getLatLngListForLatLonPoint(List<LatLonPoint> latLonPointList) {
        // A null or empty list gives null rather than an empty list, so callers must check the
        // result before iterating.
        if (latLonPointList == null || latLonPointList.size() < 1) {
            return null;
        }
        List<LatLng> latLngList = new ArrayList<>(latLonPointList.size());
        for (LatLonPoint o : latLonPointList) {
            latLngList.add(getLatLng(o));
        }
        return latLngList;
    }

    /**
     * LatLng集合转LatLonPoin集合
     */
    public static List<LatLonPoint> getLatLonPointList(List<LatLng> latLonList) {
        if (latLonList == null || latLonList.size() < 1) {
            return null;
        }
        List<LatLonPoint> latLonPointList = new ArrayList<>(latLonList.size());
        for (LatLng o : latLonList) {
            latLonPointList.add(getLatLonPoint(o));
        }
        return latLonPointList;
    }

    /**
     * 把DPoint对象转化为LatLon对象
     */
    public static LatLng getLatLng(DPoint dpoint) {
        if (dpoint == null) {
            return null;
        }
        return new LatLng(dpoint.getLatitude(), dpoint.getLongitude(), true);
    }

    /**
     * 把LatLng对象转化为DPoint对象
     */
    public static DPoint getDPoint(LatLng latlon) {
        if (latlon == null) {
            return null;
        }
        return new DPoint(latlon.latitude, latlon.longitude);
    }


    /**
     * DPint集合转LatLng集合
     */
    public static List<LatLng> getLatLngListForDPoint(List<DPoint> dPointList) {
        // Unlike the LatLonPoint list converters, there is no null or size guard here: a null list
        // throws NullPointerException from the loop, and an empty list yields an empty list.
        List<LatLng> latLngList = new ArrayList<>();
        for (DPoint o : dPointList) {
            latLngList.add(getLatLng(o));
        }
        return latLngList;
    }

    /**
     * LatLng集合转DPoint集合
     */
    public static List<DPoint> getDPointList(List<LatLng> latLngList) {
        List<DPoint> dPointList = new ArrayList<>();
        for (LatLng o : latLngList) {
            dPointList.add(getDPoint(o));
        }
        return dPointList;
    }

    /**
     * 获取经纬度的边界区域
     */
    public static LatLngBounds getLatLngBounds(List<LatLng> latLngList) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng o : latLngList) {
            boundsBuilder.include(o);
        }
        return boundsBuilder.build();
    }


    public static float lineDistance(LatLng startPoint, LatLng endPoint) {
        return AMapUtils.calculateLineDistance(startPoint, endPoint);
    }


    /**
     * 点到线段的距离（海伦公式）
     */
    public static float pointToLine(LatLng latLng, LatLng startLatLng, LatLng endLatLng) {
        // Treats the three distances as triangle sides, measured in whatever unit
        // AMapUtils.calculateLineDistance returns, and uses the triangle's height over the base as
        // the answer.
        float baseLength = lineDistance(startLatLng, endLatLng);
        float l1 = lineDistance(latLng, startLatLng);
        float l2 = lineDistance(latLng, endLatLng);
        // A point sitting on either endpoint is at distance zero; the 1e-06 tolerance absorbs
        // rounding in the distance call.
        if (l2 <= 1e-06F) {
            return 0.0F;
        }
        if (l1 <= 1e-06F) {
            return 0.0F;
        }

        // A zero-length segment collapses to a point, so the distance to its start is returned.
        if (baseLength <= 1e-06F) {
            return l1;
        }
        // These three exact comparisons catch a point lying on the line through both ends, where
        // the triangle has no area.
        if (Float.compare(baseLength, l1 + l2) == 0) {
            return 0.0F;
        }
        if (Float.compare(baseLength + l1, l2) == 0) {
            return 0.0F;
        }
        if (Float.compare(baseLength + l2, l1) == 0) {
            return 0.0F;
        }
        // Heron's formula gives the area, and twice the area over the base is the height. For
        // example, with base 6 and both sides 5, s is 8, the area is sqrt(8*2*3*3) = 12, and the
        // result is 24 / 6 = 4.
        float s = (baseLength + l1 + l2) / 2;
        return (float) Math.sqrt(s * (s - baseLength) * (s - l1) * (s - l2)) * 2
                / baseLength;
    }


    public static Pair<Integer, LatLng> pointToLine(LatLng latLng, List<LatLng> latLngList) {
        // Returns null before delegating if the point is null or the list is null or empty.
        if (latLngList == null || latLngList.isEmpty() || latLng == null) return null;
        return SpatialRelationUtil.calShortestDistancePoint(latLngList, latLng);
    }

    public static LatLngBounds calculateBound(List<LatLng> latLngList) {
        //判断有没有定位点
        AMapLocation aMapLocation = LocationManagerSingleton.getInstance().getLastKnownLocation();
        if (aMapLocation != null) {
            // Appends to the caller's list, so the list must be mutable and keeps the added
            // location afterwards.
            latLngList.add(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
        }
        return AMapUtil.getLatLngBounds(latLngList);
    }
}
