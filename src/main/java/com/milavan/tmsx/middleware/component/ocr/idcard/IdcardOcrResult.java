/*
 * Turns the JSON text returned by the ID-card OCR service into a face-side record or a back-side
 * record. The constructor picks one parser from the side argument, so each instance fills at most
 * one section and the other getter returns null. Any missing key or malformed JSON is logged
 * instead of thrown, and the section stays null. The isOcrOk checks in the face and back readers
 * rely on that null.
 */
package com.milavan.tmsx.middleware.component.ocr.idcard;

import com.milavan.tmsx.middleware.component.ocr.CertificationOcr;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdcardOcrResult {
    private static final String TAG = "IdcardOcrResult";

    private FaceResult faceResult;
    private BackResult backResult;

    /**
     * Any side other than SIDE_FACE, including null, is parsed as back-side data.
     */
    public IdcardOcrResult(String data, String side) {
        if (CertificationOcr.SIDE_FACE.equals(side)) {
            parseFaceData(data);
        } else {
            parseBackData(data);
        }
    }

    private void parseFaceData(String data) {
        try {
            // The expected shape is outputs[0].outputValue.dataValue. dataValue is itself JSON
            // encoded as a string, so it is parsed a second time further down.
            JSONObject resultObject = new JSONObject(data);
            JSONArray outputsArray = resultObject.getJSONArray("outputs");
            JSONObject outputsArrayItem = outputsArray.getJSONObject(0);
            // outputLabel, dataType and the side inside config_str are not stored. A missing key
            // still makes getString or getInt throw JSONException, which aborts the whole parse.
            String outputLabel = outputsArrayItem.getString("outputLabel");

            JSONObject outputValue = outputsArrayItem.getJSONObject("outputValue");
            int dataType = outputValue.getInt("dataType");
            String dataValue = outputValue.getString("dataValue");

            JSONObject dataValueObject = new JSONObject(dataValue);
            String address = dataValueObject.getString("address");
            // config_str is another nested JSON string. It is parsed only to require its side key.
            String config_str = dataValueObject.getString("config_str");

            JSONObject configstrObject = new JSONObject(config_str);
            String side = configstrObject.getString("side");
            JSONObject faceRectObject = dataValueObject.getJSONObject("face_rect");
            int angle = faceRectObject.getInt("angle");
            JSONObject centerObject = faceRectObject.getJSONObject("center");
            JSONObject sizeObject = faceRectObject.getJSONObject("size");

            // The doubles are cast to float here, which drops precision before they are stored
            // into the double fields.
            float x = (float) centerObject.getDouble("x");
            float y = (float) centerObject.getDouble("y");
            float height = (float) sizeObject.getDouble("height");
            float width = (float) sizeObject.getDouble("width");

            String name = dataValueObject.getString("name");
            String nationality = dataValueObject.getString("nationality");
            String num = dataValueObject.getString("num");
            String sex = dataValueObject.getString("sex");
            String birth = dataValueObject.getString("birth");
            // success is the service's own verdict. It is copied into mFaceParseOk, so a
            // well-formed response that reports failure still fails isOcrOk.
            boolean success = dataValueObject.getBoolean("success");

            // faceResult is assigned only after every key has been read. A JSONException anywhere
            // above therefore leaves it null and never half filled.
            faceResult = new FaceResult();
            faceResult.mFaceParseOk = success;
            faceResult.mBirth = birth;
            faceResult.mName = name;
            faceResult.mNationality = nationality;
            faceResult.mNum = num;
            faceResult.mSex = sex;
            faceResult.mFaceAngle = angle;
            faceResult.mFaceCenterX = x;
            faceResult.mFaceCenterY = y;
            faceResult.mFaceWidth = width;
            faceResult.mFaceHeight = height;
            faceResult.mFaceAddress = address;
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseFaceData failed", e);
        }
    }

    private void parseBackData(String data) {
        try {
            JSONObject resultObject = new JSONObject(data);
            JSONArray outputsArray = resultObject.getJSONArray("outputs");
            JSONObject outputsArrayItem = outputsArray.getJSONObject(0);
            String outputLabel = outputsArrayItem.getString("outputLabel");

            JSONObject outputValue = outputsArrayItem.getJSONObject("outputValue");
            int dataType = outputValue.getInt("dataType");
            String dataValue = outputValue.getString("dataValue");

            JSONObject dataValueObject = new JSONObject(dataValue);

            String config_str = dataValueObject.getString("config_str");
            JSONObject configstrObject = new JSONObject(config_str);
            String side = configstrObject.getString("side");

            // All three back-side fields plus success must be present. A single missing key leaves
            // backResult null.
            String startDate = dataValueObject.getString("start_date");
            String endDate = dataValueObject.getString("end_date");
            String issue = dataValueObject.getString("issue");
            boolean success = dataValueObject.getBoolean("success");

            // As with the face data, the object is created only after all reads succeed, so a
            // parse error never yields a partly filled record.
            backResult = new BackResult();
            backResult.mBackParseOk = success;
            backResult.mStartDate = startDate;
            backResult.mEndDate = endDate;
            backResult.mIssue = issue;
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseBackData failed", e);
        }
    }

    /**
     * Non-null only when the instance was built for SIDE_FACE and every face key was found.
     */
    public FaceResult getFaceResult() {
        return faceResult;
    }

    /**
     * Non-null only when the instance was built for a side other than SIDE_FACE and every back key
     * was found.
     */
    public BackResult getBackResult() {
        return backResult;
    }

    /**
     * These are inner, non-static classes, so each record holds a reference to its enclosing
     * IdcardOcrResult. The parser methods above create them.
     */
    public final class FaceResult {
        public boolean mFaceParseOk = false;
        public String mBirth;
        // 姓名
        public String mName;
        // 民族
        public String mNationality;
        // 身份证号码
        public String mNum;
        //性别
        public String mSex;
        // 以照片中心为中心，照片的水平线作为X轴，照片的垂直方向作为Y轴，图片中心到照片旋转的角度
        public int mFaceAngle;
        // 人脸中心点在照片中的横向位置
        public double mFaceCenterX;
        // 人脸中心点在照片中的竖向位置
        public double mFaceCenterY;
        // 人脸宽度
        public double mFaceWidth;
        // 人脸高度
        public double mFaceHeight;
        // 地址
        public String mFaceAddress;
    }

    public final class BackResult {
        /**
         * Defaults to false, but the parser always overwrites it with the service's success value.
         */
        public boolean mBackParseOk = false;
        // 身份证有效期开始日期
        public String mStartDate;
        // 身份证有效期截止日期
        public String mEndDate;
        // 发证机关
        public String mIssue;
    }
}
