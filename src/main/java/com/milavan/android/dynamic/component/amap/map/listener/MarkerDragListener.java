package com.milavan.android.dynamic.component.amap.map.listener;

import com.amap.api.maps.model.LatLng;

/**
 * Receives the drag phases in order: start, any number of drag updates, then end, each with the
 * marker's current position.
 */
public interface MarkerDragListener {
    /**
     * 覆盖物被开始拖拽时调用
     *
     * @param markerId
     * @param data
     * @param latLng 位置
     */
    void onMarkerDragStart(String markerId, Object data, LatLng latLng);

    /**
     * 覆盖物拖拽过程中调用
     *
     * @param markerId
     * @param data
     * @param latLng
     */
    void onMarkerDrag(String markerId, Object data, LatLng latLng);

    /**
     * 覆盖物拖拽结束时调用
     *
     * @param markerId
     * @param data
     * @param latLng
     */
    void onMarkerDragEnd(String markerId, Object data, LatLng latLng);
}
