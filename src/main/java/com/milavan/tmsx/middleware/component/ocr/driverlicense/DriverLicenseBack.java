/*
 * Reads the back side of a driver license. init stores the image path and app code, and doOcr runs
 * the blocking upload through CertificationOcr and keeps the parsed result. isOcrOk then reports
 * whether a back record exists and the server flagged it successful.
 */
package com.milavan.tmsx.middleware.component.ocr.driverlicense;

import com.milavan.tmsx.middleware.component.ocr.CertificationOcr;
import com.milavan.tmsx.middleware.component.ocr.Ocr;
import com.milavan.tmsx.middleware.utils.LogUtil;

public class DriverLicenseBack implements Ocr {
    private static final String TAG = "DriverLicenseBack";

    private String mImagePath;
    private String mAppCode;
    private DriverLicenseOcrResult mOcrResult;

    @Override
    public void init(String imagePath, String appcode) {
        mImagePath = imagePath;
        mAppCode = appcode;
    }

    @Override
    public boolean doOcr() {
        mOcrResult = CertificationOcr.ocrDriverLicense(mImagePath, CertificationOcr.SIDE_BACK, mAppCode);
        return isOcrOk();
    }

    @Override
    public boolean isOcrOk() {
        return mOcrResult != null && mOcrResult.getBackResult() != null && mOcrResult.getBackResult().mBackParseOk;
    }

    /**
     * Call only after isOcrOk() returns true; otherwise the result or its back record may be null.
     */
    public String getArchiveNo() {
        return mOcrResult.getBackResult().mArchiveNo;
    }

    public void dump() {
        LogUtil.i(TAG, "ArchiveNo: " + getArchiveNo());
    }

    public DriverLicenseOcrResult getOcrResult() {
        return mOcrResult;
    }

}
