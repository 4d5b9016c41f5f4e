package com.milavan.android.dynamic.component.amap.map.drawable;

import android.graphics.Bitmap;

import com.milavan.android.dynamic.widget.map.IMapView;

/**
 * Base for marker drawables: the icon, its anchor point (fractions of the icon's width and
 * height), whether the marker takes clicks and drags, and the data bound to it.
 */
public abstract class BaseMarker extends BasePosition {

    private float anchorU = 0.5f;

    private float anchorV = 0.5f;

    private Bitmap icon;

    protected BaseMarker(IMapView mapView) {
        super(mapView);
    }

    public float getAnchorU() {
        return anchorU;
    }

    public void setAnchorU(float anchorU) {
        this.anchorU = anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchorV(float anchorV) {
        this.anchorV = anchorV;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /** The app's markers all take clicks, none is dragged and none carries data. */
    public boolean isClickable() {
        return true;
    }

    public boolean isDraggable() {
        return false;
    }

    public Object getData() {
        return null;
    }

}
