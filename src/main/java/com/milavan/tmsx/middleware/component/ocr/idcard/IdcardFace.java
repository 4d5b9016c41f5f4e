/*
 * Runs ID-card OCR on the front (face) side of a card image and exposes the personal fields and
 * the face rectangle that the service returns. The call order matches the back-side reader: init
 * stores the image path and app code, then doOcr calls CertificationOcr with SIDE_FACE and keeps
 * the IdcardOcrResult. Every getter and dump read the face section of that stored result.
 */
package com.milavan.tmsx.middleware.component.ocr.idcard;

import com.milavan.tmsx.middleware.component.ocr.CertificationOcr;
import com.milavan.tmsx.middleware.component.ocr.Ocr;
import com.milavan.tmsx.middleware.utils.LogUtil;

public class IdcardFace implements Ocr {
    private static final String TAG = "IdcardFace";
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
        // Overwrites the previous result on each call, so the getters always reflect the latest
        // image. The call blocks until ocrIDCard returns.
        mOcrResult = CertificationOcr.ocrIDCard(mImagePath, CertificationOcr.SIDE_FACE, mAppCode);
        return isOcrOk();
    }

    @Override
    public boolean isOcrOk() {
        // A parsed response with success set to false still gives false here. So does a JSON
        // error, which leaves the face section null.
        return mOcrResult != null
                && mOcrResult.getFaceResult() != null
                && mOcrResult.getFaceResult().mFaceParseOk;
    }

    /**
     * 出生
     */
    public String getBirth() {
        // Like every getter here, this dereferences the face section directly. Calling it before a
        // successful doOcr throws NullPointerException.
        return mOcrResult.getFaceResult().mBirth;
    }

    /**
     * 姓名
     */
    public String getName() {
        return mOcrResult.getFaceResult().mName;
    }

    /**
     * 民族
     */
    public String getNationality() {
        return mOcrResult.getFaceResult().mNationality;
    }

    /**
     * 身份证号码
     */
    public String getNum() {
        return mOcrResult.getFaceResult().mNum;
    }

    /**
     * 性别
     */
    public String getSex() {
        return mOcrResult.getFaceResult().mSex;
    }

    /**
     * 以照片中心为中心，照片的水平线作为X轴，照片的垂直方向作为Y轴，图片中心到照片旋转的角度
     */
    public int getFaceAngle() {
        // The parser reads the angle with getInt, so a fractional angle in the response arrives
        // truncated to a whole number.
        return mOcrResult.getFaceResult().mFaceAngle;
    }

    /**
     * 人脸中心点在照片中的横向位置
     */
    public double getFaceCenterX() {
        // The center and size values were narrowed to float while parsing and then widened back to
        // double. They therefore carry only float precision.
        return mOcrResult.getFaceResult().mFaceCenterX;
    }

    /**
     * 人脸中心点在照片中的竖向位置
     */
    public double getFaceCenterY() {
        return mOcrResult.getFaceResult().mFaceCenterY;
    }

    /**
     * 人脸宽度
     */
    public double getFaceWidth() {
        return mOcrResult.getFaceResult().mFaceWidth;
    }

    /**
     * 人脸高度
     */
    public double getFaceHeight() {
        return mOcrResult.getFaceResult().mFaceHeight;
    }

    /**
     * 地址
     */
    public String getFaceAddress() {
        return mOcrResult.getFaceResult().mFaceAddress;
    }

    /**
     * dump calls every getter, so it fails under the same conditions. Only call it after isOcrOk
     * returns true.
     */
    public void dump() {
        LogUtil.v(TAG, "name: " + getName());
        LogUtil.v(TAG, "birth: " + getBirth());
        LogUtil.v(TAG, "nationality: " + getNationality());
        LogUtil.v(TAG, "num: " + getNum());
        LogUtil.v(TAG, "sex: " + getSex());
        LogUtil.v(TAG, "faceAngle: " + getFaceAngle());
        LogUtil.v(TAG, "faceCenterX: " + getFaceCenterX());
        LogUtil.v(TAG, "faceCenterY: " + getFaceCenterY());
        LogUtil.v(TAG, "faceWidth: " + getFaceWidth());
        LogUtil.v(TAG, "faceHeight: " + getFaceHeight());
        LogUtil.v(TAG, "address: " + getFaceAddress());
    }

    public IdcardOcrResult getOcrResult() {
        return mOcrResult;
    }
}
