package com.milavan.android.dynamic.component.amap.geofence;

/**
 * 描述：地理围栏监听器
 */
public interface IGeoFenceCallback {
    /**
     * 进入围栏
     * @param customId 围栏自定义ID
     */
    void onFenceIn(String customId);

    /**
     * 离开围栏
     * @param customId 围栏自定义ID
     */
    void onFenceOut(String customId);

    /**
     * 停留在围栏
     * @param customId 围栏自定义ID
     */
    void onFenceStay(String customId);
}
