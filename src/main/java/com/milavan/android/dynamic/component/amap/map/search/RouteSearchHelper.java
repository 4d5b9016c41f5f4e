/*
 * Requests one route through a list of coordinates. When LocationManagerSingleton has a last known
 * location, that location is the start; otherwise the first listed point is. The last point is the
 * destination and the points between are waypoints. searchRoute fills a RouteSearchEx.Builder,
 * wraps the caller's listener and calls search on the built object. An empty list, or one too
 * short to need a route, returns without ever calling the listener.
 */
package com.milavan.android.dynamic.component.amap.map.search;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.milavan.android.dynamic.component.amap.location.LocationManagerSingleton;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RouteSearchHelper {

    private static final String TAG = "RouteSearchHelper";

    public static void searchRoute(List<LatLng> pointList, RouteSearchListener listener) {
        LogUtil.d(TAG, "searchRoute   <---");
        if (pointList == null || pointList.isEmpty()) {
            LogUtil.e(TAG, "searchRoute, invalid pointList data");
            return;
        }
        int startIndex = 0;
        int destinationIndex = pointList.size() - 1;
        RouteSearchEx.Builder builder = new RouteSearchEx.Builder();
        AMapLocation lastKnownLocation = LocationManagerSingleton.getInstance().getLastKnownLocation();

        if (lastKnownLocation != null) {
            LogUtil.i(TAG, "searchRoute, use current location");
            builder.setStart(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
            startIndex = -1;
        } else {
            LogUtil.e(TAG, "searchRoute, cannot get current location");
            builder.setStart(pointList.get(startIndex));
        }
        LogUtil.i(TAG, "searchRoute, startIndex = " + startIndex + ", destinationIndex = " + destinationIndex);
        // With one point and no location, 0 >= 0 and the method returns. With one point and a
        // location, -1 < 0, so the route runs from the current position straight to that point.
        if (startIndex >= destinationIndex) {
            LogUtil.e(TAG, "searchRoute, no need route search");
            return;
        }
        builder.setDestination(pointList.get(destinationIndex));

        List<LatLng> passedByPoints = new ArrayList<LatLng>();
        // Pre-increment skips whatever index is the start. With three points and a location,
        // startIndex goes -1 to 0 and 1, so points 0 and 1 become waypoints. Without a location,
        // only point 1 does.
        while (++startIndex < destinationIndex) {
            passedByPoints.add(pointList.get(startIndex));
        }
        // 设置途径点
        builder.setPassedByPoints(passedByPoints);
        builder.setListener(new MyRouteSearchListener(listener));

        RouteSearchEx routeSearch = builder.build();
        routeSearch.search();
        LogUtil.d(TAG, "searchRoute   --->");
    }

    /**
     * Forwards both callbacks to the caller's listener and drops them when that listener is null.
     */
    private static class MyRouteSearchListener implements RouteSearchListener {

        private RouteSearchListener mDelegate;

        MyRouteSearchListener(RouteSearchListener delegate) {
            this.mDelegate = delegate;
        }

        @Override
        public void onSuccess(String requestCode, RouteSearchResult routeSearchResult) {
            if (mDelegate != null) {
                mDelegate.onSuccess(requestCode, routeSearchResult);
            }
        }

        @Override
        public void onFail(String requestCode, int errorCode) {
            if (mDelegate != null) {
                mDelegate.onFail(requestCode, errorCode);
            }
        }
    }
}
