package com.milavan.wireless.sdk.scan.alipayscan;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.MPaasScanService;

/**
 * Hands the controller's scan switches to the scan service. After removeContext or destroy it
 * holds no service and the switches do nothing.
 */
public class ScanHandler {
    private MPaasScanService bqcScanService;

    public void setBqcScanService(MPaasScanService bqcScanService) {
        this.bqcScanService = bqcScanService;
    }

    public void setSupportMatrixTransformDataToggle(boolean toggle) {
        if (bqcScanService != null) {
            bqcScanService.setSupportDataMatrixTransform(toggle);
        }
    }

    public void setScanType(BQCCameraParam.MaEngineType type) {
        if (bqcScanService != null) {
            bqcScanService.setScanType(type);
        }
    }

    public void enableScan() {
        if (bqcScanService != null) {
            bqcScanService.setScanEnable(true);
        }
    }

    public void disableScan() {
        if (bqcScanService != null) {
            bqcScanService.setScanEnable(false);
        }
    }

    /**
     * Drops what the service kept from the frames before, so the next activation starts fresh.
     */
    public void reset() {
        if (bqcScanService != null) {
            bqcScanService.reset();
        }
    }

    public void removeContext() {
        bqcScanService = null;
    }

    public void destroy() {
        disableScan();
        bqcScanService = null;
    }
}
