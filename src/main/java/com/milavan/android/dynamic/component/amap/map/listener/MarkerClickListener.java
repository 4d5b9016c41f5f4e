package com.milavan.android.dynamic.component.amap.map.listener;

/**
 * Receives marker clicks, passing back the tag that goes with the clicked marker.
 */
public interface MarkerClickListener {

    /**
     * 覆盖物被点击时调用
     *
     * @param tag
     * @param marker
     */
    void onMarkerClick(String tag, Object marker);
}
