/*
 * Base that holds the map view used for all drawing calls and the id that a subclass stores when
 * draw runs.
 */
package com.milavan.android.dynamic.component.amap.map.drawable;

import com.milavan.android.dynamic.widget.map.IMapView;

public abstract class MapDrawable implements IMapDrawable {

    /**
     * 所有MapDrawable操作都要基于MapView提供的API
     */
    protected IMapView mMapView;

    /**
     * 已绘制元素在IMapView中的唯一索引
     */
    protected String drawableId;

    protected MapDrawable(IMapView mapView) {
        this.mMapView = mapView;
    }

}
