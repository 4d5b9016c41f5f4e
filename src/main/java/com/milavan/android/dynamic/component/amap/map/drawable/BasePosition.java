/*
 * Base for map drawables placed at one geographic point; the position is null until setPosition is
 * called, and subclasses read it when drawing.
 */
package com.milavan.android.dynamic.component.amap.map.drawable;

import com.amap.api.maps.model.LatLng;
import com.milavan.android.dynamic.widget.map.IMapView;

public abstract class BasePosition extends MapDrawable{

    private LatLng position;

    protected BasePosition(IMapView mapView) {
        super(mapView);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

}
