/*
 * Receiver for location results: a successful fix, or an error code with its message.
 */
package com.milavan.android.dynamic.component.amap.location;

import com.amap.api.location.AMapLocation;

public interface LocationCallback {

    void onLocationChange(AMapLocation location);

    void onError(int errCode, String msg);
}
