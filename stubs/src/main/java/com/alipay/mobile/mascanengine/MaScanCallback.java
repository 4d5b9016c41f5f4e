/*
 * Stand-in for the Alipay MA engine's result callback, called on the scan service's decode thread.
 */
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;

public interface MaScanCallback extends BQCScanEngine.EngineCallback {

    void onResultMa(MultiMaScanResult multiMaScanResult);
}
