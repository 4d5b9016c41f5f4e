/*
 * Draws a textured polyline through a list of points with a fixed width of 32 dp, keeping the map
 * view's id for later updates and removal.
 */
package com.milavan.android.dynamic.component.amap.map.drawable;

import com.amap.api.maps.model.LatLng;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.utils.BitmapUtil;
import com.milavan.android.dynamic.utils.DisplayUtil;
import com.milavan.android.dynamic.widget.map.IMapView;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Route extends MapDrawable {

    private static final String TAG = "Route";

    private List<LatLng> points;

    private final int width = DisplayUtil.dip2px(GlobalHolder.getApplication(), 32);

    public Route(IMapView mapView) {
        super(mapView);
        points = new ArrayList<>();
    }

    /**
     * Returns the owned list itself, so changes made through it show up on the next refresh.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Copies into the owned list; a null or empty list is only logged and the previous points are
     * kept.
     */
    public void setPoints(List<LatLng> points) {
        if (points != null && points.size() > 0) {
            this.points.clear();
            this.points.addAll(points);
        } else {
            LogUtil.e(TAG, "setPoints, list is empty");
        }
    }

    @Override
    public void draw() {
        // The texture is decoded again on each draw and each refresh.
        drawableId = mMapView.drawPolyline(points, BitmapUtil.decodeBitmap(R.drawable.map_texture_route), width);
        LogUtil.i(TAG, "draw, drawableId = " + drawableId);
    }

    @Override
    public void refresh() {
        mMapView.updatePolyline(drawableId, points, BitmapUtil.decodeBitmap(R.drawable.map_texture_route), width);
    }

    @Override
    public void remove() {
        mMapView.removePolyline(drawableId);
    }

}
