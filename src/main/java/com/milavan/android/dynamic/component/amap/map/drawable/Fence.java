/*
 * Draws a circle of the set radius around the inherited position through the map view, with fixed
 * semi-transparent fill and stroke colours. draw stores the id that the map view returns, and
 * refresh and remove act on that id, so draw must run before either of them.
 */
package com.milavan.android.dynamic.component.amap.map.drawable;

import android.graphics.Color;

import com.milavan.android.dynamic.widget.map.IMapView;

public class Fence extends BasePosition {

    private double radius;

    private final int fillColor = Color.argb(163, 118, 212, 243);

    private final int strokeColor = Color.argb(180, 63, 145, 252);

    private final float strokeWidth = 5;

    public Fence(IMapView mapView) {
        super(mapView);
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    @Override
    public void draw() {
        drawableId = mMapView.drawCircle(getPosition(), getRadius(), fillColor, strokeColor, strokeWidth);
    }

    @Override
    public void refresh() {
        mMapView.updateCircle(drawableId, getPosition(), getRadius(), fillColor, strokeColor, strokeWidth);
    }

    @Override
    public void remove() {
        mMapView.removeCircle(drawableId);
    }

}
