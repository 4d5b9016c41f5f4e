/*
 * Starts driving navigation to a target by first taking one high-accuracy location fix and then
 * opening the map SDK's route page from that fix to the target. startNavigation only records the
 * context and target and starts the location client; the listener field does the rest once the fix
 * arrives. Context, target and client are shared instance fields, so the listener reads whatever
 * values the latest call stored.
 */
package com.milavan.android.dynamic.component.amap.map.nav;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.milavan.tmsx.middleware.utils.LogUtil;

/**
 * 导航接口实现
 */

public class NavigationAdapterImpl implements INavigationAdapter {

    private final String TAG = "NavigationAdapterImpl";
    /**
     * 是否使用高德自带导航
     */
    private static final boolean USE_INTERNAL_NAVI = true;

    /**
     * Kept until the fix arrives, because the navigation page is opened from the listener and not
     * from startNavigation.
     */
    private Context mContext;
    private LatLng mTarget;
    /**
     * Held so the listener can destroy the client once its answer arrives.
     */
    private AMapLocationClient mLocationClient;

    @Override
    public void startNavigation(Context context, LatLng target) throws AMapException {
        mContext = context;
        mTarget = target;
        startLocation();
    }

    private void startInternalNavi(Context context, LatLng start, LatLng end) {
        // Only the coordinates of start and end are filled in; the null waypoint argument below
        // means the route has no stops between them.
        Poi startPoi = new Poi("", start, "");
        Poi endPoi = new Poi("", end, "");
        AmapNaviParams params = new AmapNaviParams(startPoi, null, endPoi, AmapNaviType.DRIVER, AmapPageType.NAVI);
        params.setUseInnerVoice(true);
        params.setMultipleRouteNaviMode(true);
        AmapNaviPage.getInstance().showRouteActivity(context, params, null);
    }

    /**
     * A null location is ignored and a fix with a nonzero error code is only logged, so navigation
     * is not started in either case. The one answer ends the location client.
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                mLocationClient.onDestroy();
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
                    // The fix becomes the route start, so navigation begins from where the device
                    // was when the fix arrived.
                    startInternalNavi(mContext, current, mTarget);
                } else {
                    LogUtil.e(TAG, "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
        }
    };

    private void startLocation() {
        AMapLocationClient locationClient = new AMapLocationClient(mContext);
        mLocationClient = locationClient;
        locationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // With once-location set, the client delivers a single fix, which is why the listener
        // destroys it after the first non-null answer.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }
}
