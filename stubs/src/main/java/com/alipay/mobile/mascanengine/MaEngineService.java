/*
 * Stand-in for the Alipay MA engine service: names the engine the scan service runs. Its engine
 * reports the first code it reads and then stops until it is registered again.
 */
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.mascanengine.impl.MaScanEngineImpl;

public class MaEngineService {

    public Class<? extends BQCScanEngine> getEngineClazz() {
        return MaScanEngineImpl.class;
    }
}
