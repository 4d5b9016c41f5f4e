package com.milavan.wireless.sdk.scan.alipayscan;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.mascanengine.MaEngineService;
import com.alipay.mobile.mascanengine.impl.MaScanEngineImpl;

/**
 * MA engine service whose engine goes on reading after a result, so one activation reports every
 * code that comes before the camera (ScanController drops results closer than its interval).
 */
public class SustainedMaEngineService extends MaEngineService {

    @Override
    public Class<? extends BQCScanEngine> getEngineClazz() {
        return SustainedMaScanEngine.class;
    }

    public static class SustainedMaScanEngine extends MaScanEngineImpl {
        public SustainedMaScanEngine() {
            super(true);
        }
    }
}
