/*
 * Marker drawable anchored at the bottom centre of its icon, so the icon's lower edge sits on the
 * position.
 */
package com.milavan.android.dynamic.component.amap.map.drawable;

import com.milavan.android.dynamic.widget.map.IMapView;

public class Site extends BaseMarker {

    public Site(IMapView mapView) {
        super(mapView);
        init();
    }

    private void init() {
        this.setAnchorU(0.5f);
        this.setAnchorV(1f);
    }

    @Override
    public void draw() {
        drawableId = mMapView.drawMarker(
                getPosition(),
                getIcon(),
                getAnchorU(),
                getAnchorV(),
                isClickable(),
                isDraggable(),
                getData());
    }

    @Override
    public void refresh() {
        // Only draw passes the position; refresh sends the icon, anchor, flags and data under the
        // stored id.
        mMapView.updateMarker(
                drawableId,
                getIcon(),
                getAnchorU(),
                getAnchorV(),
                isClickable(),
                isDraggable(),
                getData());
    }

    @Override
    public void remove() {
        // Removal goes through removeMarkers with the single stored id.
        mMapView.removeMarkers(drawableId);
    }

}
