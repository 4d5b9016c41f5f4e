package com.milavan.android.dynamic.component.amap.map.listener;

/**
 * Receives marker clicks, passing back the id and the data bound to the clicked marker.
 */
public interface MarkerClickListener {

    /**
     * 覆盖物被点击时调用
     *
     * @param markerId
     * @param data
     */
    void onMarkerClick(String markerId, Object data);
}
