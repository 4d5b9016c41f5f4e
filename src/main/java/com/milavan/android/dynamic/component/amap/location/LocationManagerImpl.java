/*
 * Wraps one AMap location client as the location source, acting as its own listener and forwarding
 * each result to a single stored callback. Both start methods go through startLocation, which
 * creates the client if needed, applies freshly built options and registers this object;
 * onLocationChanged splits results into fixes and errors. The client, callback and once flag are
 * shared mutable state, so a new start replaces the previous caller's callback. stopLocation
 * destroys the client, so the next start builds a new one.
 */
package com.milavan.android.dynamic.component.amap.location;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.tmsx.middleware.utils.LogUtil;

public class LocationManagerImpl implements ILocationManager, AMapLocationListener {

    private static final String TAG = "LocationManagerImpl";

    private AMapLocationClient mLocationClient;

    private LocationCallback mCallback;

    /**
     * Set by each start call; in once mode the callback is cleared after the first delivered
     * result.
     */
    private boolean mbOnceLocation;

    @Override
    public void startLocationOnce(LocationCallback callback) {
        // The -1 interval has no effect because buildOption skips setInterval in once mode.
        startLocation(callback, true, -1);
    }

    @Override
    public void startLocationContinuously(LocationCallback callback, long interval) {
        startLocation(callback, false, interval);
    }

    private void startLocation(LocationCallback callback, boolean once, long interval) {
        LogUtil.i(TAG, "startLocation   <---");
        LogUtil.i(TAG, "startLocation   onceLocation = " + once + ", intervalMs = " + interval);
        mbOnceLocation = once;
        if (mLocationClient == null) {
            // Created only on the first start, or after stopLocation has nulled it, using the
            // application context.
            mLocationClient = new AMapLocationClient(GlobalHolder.getApplication());
        }
        AMapLocationClientOption option = buildOption(once, interval);
        mLocationClient.setLocationOption(option);
        mCallback = callback;
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
        LogUtil.i(TAG, "startLocation   --->");
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {
            LogUtil.v(TAG, "onLocationChanged aMapLocation = " + JSON.toJSONString(aMapLocation));
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                if (mCallback != null) {
                    mCallback.onLocationChange(aMapLocation);
                }
            } else {
                if (mCallback != null) {
                    mCallback.onError(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                }
            }
            // In once mode this drops every later result, whether the first one was a fix or an
            // error; the client is not stopped here.
            if (mbOnceLocation) {
                mCallback = null;
            }
        } else {
            LogUtil.e(TAG, "onLocationChanged aMapLocation is null");
        }
    }

    @Override
    public void stopLocation() {
        LogUtil.i(TAG, "stopLocation   <---");
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            // Nulling lets a later start create a fresh client, and makes getLastKnownLocation
            // return null until then.
            mLocationClient = null;
        }
        mCallback = null;
        LogUtil.i(TAG, "stopLocation   --->");
    }

    @Override
    public AMapLocation getLastKnownLocation() {
        if (mLocationClient != null) {
            return mLocationClient.getLastKnownLocation();
        }
        return null;
    }

    /**
     * Options common to both modes are set first; in once mode the interval argument is ignored,
     * otherwise it is passed through as milliseconds.
     */
    private AMapLocationClientOption buildOption(boolean once, long intervalMs) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setWifiScan(true);
        option.setMockEnable(false);
        option.setHttpTimeOut(30000);
        option.setLocationCacheEnable(true);
        option.setSensorEnable(false);
        option.setWifiScan(true);
        option.setKillProcess(false);
        if (once) {
            option.setGpsFirst(false);
            option.setOnceLocation(true);
            option.setOnceLocationLatest(true);
        } else {
            option.setInterval(intervalMs);
        }
        return option;
    }
}
