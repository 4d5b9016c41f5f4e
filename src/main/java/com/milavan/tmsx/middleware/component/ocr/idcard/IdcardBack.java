/*
 * Runs ID-card OCR on the back of a card image and exposes the validity dates and issuing
 * authority that the service returns. Callers first call init with the image path and app code,
 * then call doOcr, which stores an IdcardOcrResult. The getters and dump read that stored result,
 * so they are meaningful only after doOcr and a true isOcrOk.
 */
package com.milavan.tmsx.middleware.component.ocr.idcard;

import com.milavan.tmsx.middleware.component.ocr.CertificationOcr;
import com.milavan.tmsx.middleware.component.ocr.Ocr;
import com.milavan.tmsx.middleware.utils.LogUtil;

public class IdcardBack implements Ocr {
    private static final String TAG = "IdcardBack";
    private String mImagePath;
    private String mAppCode;

    private IdcardOcrResult mOcrResult;

    @Override
    public void init(String imagePath, String appCode) {
        this.mImagePath = imagePath;
        this.mAppCode = appCode;
    }

    @Override
    public boolean doOcr() {
        // Replaces any earlier result. The value is returned directly, so doOcr blocks until
        // ocrIDCard finishes.
        mOcrResult = CertificationOcr.ocrIDCard(mImagePath, CertificationOcr.SIDE_BACK, mAppCode);
        return isOcrOk();
    }

    @Override
    public boolean isOcrOk() {
        // True only when a result exists, its back section parsed without a JSON error, and the
        // service's own success flag was true.
        return mOcrResult != null
                && mOcrResult.getBackResult() != null
                && mOcrResult.getBackResult().mBackParseOk;
    }

    /**
     * 身份证有效期开始日期
     */
    public String getStartDate() {
        // The getters assume isOcrOk is true. With no result or a null back section they throw
        // NullPointerException.
        return mOcrResult.getBackResult().mStartDate;
    }

    /**
     * 身份证有效期截止日期
     */
    public String getEndDate() {
        return mOcrResult.getBackResult().mEndDate;
    }

    /**
     * 发证机关
     */
    public String getIssue() {
        return mOcrResult.getBackResult().mIssue;
    }

    public void dump() {
        LogUtil.v(TAG, "start date: " + getStartDate());
        LogUtil.v(TAG, "end date: " + getEndDate());
        LogUtil.v(TAG, "issue: " + getIssue());
    }

    public IdcardOcrResult getOcrResult() {
        return mOcrResult;
    }
}
