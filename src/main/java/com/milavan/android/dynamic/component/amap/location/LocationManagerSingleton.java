/*
 * Exposes one process-wide location manager by delegating every call to a single
 * LocationManagerImpl. The holder class is initialized by the JVM on the first getInstance call,
 * so the instance is created lazily. Because all callers share the delegate, they share its client
 * and its one callback, so a start from one caller replaces another caller's callback.
 */
package com.milavan.android.dynamic.component.amap.location;

import com.amap.api.location.AMapLocation;

public class LocationManagerSingleton implements ILocationManager {

    private static final String TAG = LocationManagerSingleton.class.getSimpleName();
    private ILocationManager mDelegate;

    private static final class SingletonHolder {
        private static final LocationManagerSingleton instance = new LocationManagerSingleton();
    }

    public static LocationManagerSingleton getInstance() {
        return SingletonHolder.instance;
    }

    private LocationManagerSingleton() {
        mDelegate = new LocationManagerImpl();
    }

    @Override
    public void startLocationOnce(LocationCallback callback) {
        mDelegate.startLocationOnce(callback);
    }

    @Override
    public void startLocationContinuously(LocationCallback callback, long interval) {
        mDelegate.startLocationContinuously(callback, interval);
    }

    @Override
    public void stopLocation() {
        mDelegate.stopLocation();
    }

    @Override
    public AMapLocation getLastKnownLocation() {
        return mDelegate.getLastKnownLocation();
    }
}
