package com.milavan.android.dynamic.component.amap.geofence;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 描述：地理围栏管理器
 */
public interface IGeoFenceManager {

    /**
     * 触发围栏进入行为
     */
    int ACTION_IN = 1;

    /**
     * 触发围栏出去行为
     */
    int ACTION_OUT = 2;

    /**
     * 触发围栏停留行为
     */
    int ACTION_STAY = 4;

    /**
     * 设置触发围栏的行为
     * @param activateAction {@link #ACTION_IN} {@link #ACTION_OUT} {@link #ACTION_STAY} 的组合
     * <br>示例：setActivateAction(ACTION_IN | ACTION_STAY);
     */
    void setActivateAction(int activateAction);

    /**
     * 添加围栏
     * @param center 围栏中心点
     * @param radius 围栏半径
     */
    void addGeoFence(LatLng center, float radius);

    /**
     * 添加围栏
     * @param center 围栏中心点
     * @param radius 围栏半径
     * @param customId 自定义ID
     */
    void addGeoFence(LatLng center, float radius, String customId);

    /**
     * 添加围栏
     * @param pointList 围栏多边形顶点信息
     */
    void addGeoFence(List<LatLng> pointList);

    /**
     * 添加围栏
     * @param pointList 围栏多边形顶点信息
     * @param customId 自定义ID
     */
    void addGeoFence(List<LatLng> pointList, String customId);

    /**
     * 删除围栏
     * @param customId 自定义ID
     */
    void removeGeoFence(String customId);

    /**
     * 删除所有围栏
     */
    void removeAllGeoFence();

    /**
     * 开启地理围栏监听
     */
    void start();

    /**
     * 停止地理围栏监听
     */
    void stop();

}
