/*
 * Starts map navigation to a point for the script and reports whether it started. Only an
 * AMapException counts as failure; then the script gets success false and a message asking the
 * user to install the navigation app. Other exceptions are not caught here.
 */
package com.milavan.android.dynamic.weex.module;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.milavan.android.dynamic.component.amap.map.nav.INavigationAdapter;
import com.milavan.android.dynamic.component.amap.map.nav.NavigationAdapterImpl;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 弹起高德地图
 */
public class WXNavi extends WXModule {
    private static final String TAG = "WXNavi";

    @JSMethod
    public void naviTo(double lon, double lat, JSCallback jsCallback) {
        boolean callNaviSucc = true;
        // The script passes longitude first, but LatLng takes latitude first, so the arguments are
        // swapped here.
        LatLng latLng = new LatLng(lat, lon);
        INavigationAdapter navigationAdapter = new NavigationAdapterImpl();
        try {
            navigationAdapter.startNavigation(mWXSDKInstance.getContext(), latLng);
        } catch (AMapException e) {
            callNaviSucc = false;
            LogUtil.e(TAG, "navSite exception", e);
        }

        WXResponse jsResponse;
        if (callNaviSucc) {
            jsResponse = new WXResponse(true);
        } else {
            jsResponse = new WXResponse(false);
            jsResponse.setMessage("请安装高德导航");
        }

        if (jsCallback != null) {
            jsCallback.invoke(jsResponse);
        }
    }
}
