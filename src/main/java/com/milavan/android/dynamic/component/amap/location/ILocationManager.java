/*
 * Contract for getting one location fix or repeated fixes at an interval, stopping updates, and
 * reading the last cached fix.
 */
package com.milavan.android.dynamic.component.amap.location;

import com.amap.api.location.AMapLocation;

public interface ILocationManager {


    void startLocationOnce(LocationCallback callback);

    void startLocationContinuously(LocationCallback callback, long interval);

    void stopLocation();

    AMapLocation getLastKnownLocation();

}
