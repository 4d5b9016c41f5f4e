package com.milavan.android.dynamic.component.amap.map.nav;

import android.content.Context;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;

/**
 * 导航接口
 */
public interface INavigationAdapter {

    /**
     * 跳转导航页面
     *
     * @param context
     * @param target  导航终点
     * @throws AMapException
     */
    void startNavigation(Context context, LatLng target) throws AMapException;
}
