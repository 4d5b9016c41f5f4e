/*
 * Named map zoom levels from 3.0 to 19.0, one level apart, where each name gives a rough scale
 * distance; a higher value shows a smaller distance, so zooming in raises the number.
 */
package com.milavan.android.dynamic.component.amap.map;

/**
 * Seventeen constants cover every whole level from 3.0 for 1000KM to 19.0 for 10M, so every level
 * in that range has a name.
 */
public class ZoomLevel {

    // 地球
    public static final float ZOOM_LEVEL_1000KM = 3.0f;

    // 大陆
    public static final float ZOOM_LEVEL_500KM = 4.0f;

    // 国家
    public static final float ZOOM_LEVEL_200KM = 5.0f;

    // 省
    public static final float ZOOM_LEVEL_100KM = 6.0f;

    // 省
    public static final float ZOOM_LEVEL_50KM = 7.0f;

    // 城市
    public static final float ZOOM_LEVEL_30KM = 8.0f;

    //城市
    public static final float ZOOM_LEVEL_20KM = 9.0f;

    // 市区
    public static final float ZOOM_LEVEL_10KM = 10.0f;

    // 市区
    public static final float ZOOM_LEVEL_5KM = 11.0f;

    // 市区
    public static final float ZOOM_LEVEL_2KM = 12.0f;

    // 街道
    public static final float ZOOM_LEVEL_1KM = 13.0f;

    // 街道
    public static final float ZOOM_LEVEL_500M = 14.0f;

    // 街道
    public static final float ZOOM_LEVEL_200M = 15.0f;

    // 街道
    public static final float ZOOM_LEVEL_100M = 16.0f;

    // 楼宇
    public static final float ZOOM_LEVEL_50M = 17.0f;

    // 楼宇
    public static final float ZOOM_LEVEL_25M = 18.0f;

    // 楼宇
    public static final float ZOOM_LEVEL_10M = 19.0f;
}
