/*
 * Embeds a map in a WindVane page that draws the coordinates script sends through the
 * "setPassPoints" action. Each call converts the points to LatLng values and draws a site marker
 * with an indexed icon for each one. It then starts an asynchronous route search, whose result
 * draws a route line in onSuccess, and fits the camera to the points. The MapView is created with
 * the host activity's bundle and follows the page's resume and pause calls. onDestroy clears the
 * map and the marker icon cache.
 */
package com.milavan.android.dynamic.h5.embed;

import android.content.Context;
import android.taobao.windvane.embed.BaseEmbedView;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.component.amap.map.MapMarkerIconCache;
import com.milavan.android.dynamic.component.amap.map.drawable.Route;
import com.milavan.android.dynamic.component.amap.map.drawable.Site;
import com.milavan.android.dynamic.component.amap.map.search.RouteSearchHelper;
import com.milavan.android.dynamic.component.amap.map.search.RouteSearchListener;
import com.milavan.android.dynamic.component.amap.map.search.RouteSearchResult;
import com.milavan.android.dynamic.h5.activity.H5ContainerActivity;
import com.milavan.android.dynamic.utils.AMapUtil;
import com.milavan.android.dynamic.utils.DisplayUtil;
import com.milavan.android.dynamic.widget.map.MapView;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTML容器中的一个地图组件
 */
public class H5MapView extends BaseEmbedView implements RouteSearchListener {

    private static final String TAG = "H5MapView";

    public static final String TYPE = "mapView";

    /**
     * Becomes null in onDestroy; onSuccess checks it because route results can arrive after the
     * page is destroyed.
     */
    private MapView mMapView;

    @Override
    protected View generateView(Context context) {
        LogUtil.d(TAG, "generateView，" + " params: " + JSON.toJSONString(params));

        mMapView = new MapView(context);
        H5ContainerActivity surroundingActivity = (H5ContainerActivity) context;
        // Passes the host activity's bundle to the map's onCreate before any other map call.
        mMapView.onCreate(surroundingActivity.getBundle());

        Map viewParams = params.mObjectParam;
        if (viewParams != null && !viewParams.isEmpty()) {
            initView(mMapView, viewParams);
        }

        return mMapView;
    }

    private void initView(MapView mapView, Map<String, String> params) {
        LogUtil.d(TAG, "initView，" + " params: " + JSON.toJSONString(params));
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();

        if (mMapView != null) {
            LogUtil.d(TAG, "onResume...");
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        super.onPause();

        if (mMapView != null) {
            LogUtil.d(TAG, "onPause...");
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();

        if (mMapView != null) {
            LogUtil.d(TAG, "onDestroy...");
            mMapView.removeAll();
            mMapView = null;
        }

        // Runs on every destroy, even when mMapView was already null.
        MapMarkerIconCache.getInstance().destroy();
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        LogUtil.d(TAG, "execute, action: " + action + ", params: " + params);

        // Expects params shaped like {"points":[{"lat":30.1,"lng":120.2}]}.
        if ("setPassPoints".equals(action)) {
            try {
                Param param = JSON.parseObject(params, Param.class);
                List<Point> points = param.getPoints();
                // A missing or null points list is treated as zero points.
                int pointCount = points != null ? points.size() : 0;

                List<LatLng> latLngPoints = new ArrayList<>();
                for (int i = 0; i < pointCount; i ++) {
                    Point point = points.get(i);
                    // A point without lat or lng holds a null Double, and unboxing it throws
                    // NullPointerException, which the catch below reports through callback.error.
                    LatLng latLngPoint = new LatLng(point.getLat(), point.getLng());
                    latLngPoints.add(latLngPoint);
                }

                // Markers and the route search need at least one point, but centering runs even
                // with none so the map still gets a default zoom.
                if (pointCount > 0) {
                    drawPoints(latLngPoints);
                    drawRoutes(latLngPoints);
                }

                setMapViewCenter(latLngPoints);

                callback.success();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "execute, setPassPoints", e);
                callback.error(e.getMessage());
            }

            // True is returned on failure as well, because the action was recognised and already
            // answered through the callback.
            return true;
        }

        return false;
    }

    private void drawPoints(List<LatLng> points) {
        LogUtil.d(TAG, "drawPoints");

        // The icon cache is sized to the point count first, so getSiteIcon(i) has an icon for
        // every index from 0 to pointCount - 1.
        int pointCount = points.size();
        MapMarkerIconCache.getInstance().createSiteIcons(pointCount);
        for (int i = 0; i < pointCount; i ++) {
            Site site = new Site(mMapView);
            site.setPosition(points.get(i));
            site.setIcon(MapMarkerIconCache.getInstance().getSiteIcon(i));
            site.draw();
        }
    }

    /**
     * The search runs asynchronously and answers through onSuccess or onFail on this object.
     */
    private void drawRoutes(List<LatLng> points) {
        LogUtil.d(TAG, "drawRoutes");

        RouteSearchHelper.searchRoute(points, this);
    }

    @Override
    public void onSuccess(String name, RouteSearchResult routeSearchResult) {
        LogUtil.i(TAG, "onSuccess   <---");
        if (mMapView == null) {
            return;
        }

        Route route = new Route(mMapView);
        route.setPoints(routeSearchResult.getPoints());
        route.draw();
        LogUtil.i(TAG, "onSuccess   --->");
    }

    /**
     * A failed search is only logged; the markers stay, no route is drawn, and the page is not
     * notified.
     */
    @Override
    public void onFail(String name, int errorCode) {
        LogUtil.e(TAG, "onFail   <---");
        LogUtil.e(TAG, "onFail, errorCode = " + errorCode);
        LogUtil.e(TAG, "onFail   --->");
    }

    private void setMapViewCenter(List<LatLng> points) {
        LogUtil.d(TAG, "setMapViewCenter");

        // A 16 dp margin is doubled, so the bounds are fitted with 32 dp of padding converted to
        // pixels.
        int margin = DisplayUtil.dip2px(GlobalHolder.getApplication(), 16);
        LatLngBounds bounds = AMapUtil.calculateBound(points);
        if (bounds != null) {
            mMapView.setBounds(bounds, margin * 2, false);
        }
        // With no points, zoom level 14 is set without animation.
        if (points == null || points.isEmpty()) {
            mMapView.setZoom(14, false);
        }
    }

    @Override
    protected String getViewType() {
        return TYPE;
    }

    /**
     * Bean filled by fastjson from each entry of "points"; the boxed Doubles can stay null when a
     * field is missing.
     */
    private static class Point {

        private Double lat;

        private Double lng;

        public Double getLat() {
            return lat;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public Double getLng() {
            return lng;
        }

        public void setLng(Double lng) {
            this.lng = lng;
        }
    }

    /**
     * Top-level bean for the setPassPoints params.
     */
    private static class Param {

        private List<Point> points;

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }
    }
}
