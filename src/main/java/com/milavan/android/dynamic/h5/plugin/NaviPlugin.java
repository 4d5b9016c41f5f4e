/*
 * Starts navigation for the page's "naviTo" action. It reads lat and lng from the JSON params and
 * hands a LatLng to NavigationAdapterImpl; other actions return false.
 */
package com.milavan.android.dynamic.h5.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.amap.api.maps.model.LatLng;
import com.milavan.android.dynamic.component.amap.map.nav.NavigationAdapterImpl;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.json.JSONObject;

/**
 * H5 导航能力插件
 */
public class NaviPlugin extends WVApiPlugin {
    private static final String TAG = "NaviPlugin";

    @Override
    protected boolean execute(String action, String params, WVCallBackContext callback) {
        LogUtil.d(TAG, "execute action: " + action +", params: " + params);

        /**
         * 导航能力具体支持的参数如下：
         * lat：目标地点的纬度，double
         * lng：目标地点的经度， double
         * */
        if("naviTo".equals(action)){
            try {
                JSONObject jsonObject = new JSONObject(params);
                // Values are read as strings and then parsed, so both "30.5" and 30.5 work. A
                // missing key or non-numeric text throws and goes to the catch, which sends the
                // message to the page.
                double lat = Double.parseDouble(jsonObject.getString("lat"));
                double lng = Double.parseDouble(jsonObject.getString("lng"));

                LatLng latLong = new LatLng(lat,lng);

                // 启动导航能力
                new NavigationAdapterImpl().startNavigation(mContext, latLong);

            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null){
                    callback.error(e.getMessage());
                }
            }
            // True is returned even after an error, and on success no callback is called at all.
            return true;
        }

        return false;
    }
}
