/*
 * Parses the driver-license OCR response text into a front or back record, chosen by the side
 * passed in. Both parsers walk the same envelope: outputs[0].outputValue.dataValue holds a second
 * JSON document as a string, which is parsed again to reach the license fields. A missing key or
 * malformed text anywhere is logged and leaves that side's record null, which the readers treat as
 * OCR failure. The record for the side not parsed is always null.
 */
package com.milavan.tmsx.middleware.component.ocr.driverlicense;

import com.milavan.tmsx.middleware.component.ocr.CertificationOcr;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverLicenseOcrResult {
    private static final String TAG = "DriverLicenseOcrResult";

    /**
     * 正面
     */
    private FaceResult faceResult;

    /**
     * 背面
     */
    private BackResult backResult;

    /**
     * @param serverResult 服务器返回的结果
     * @param side         一面或者反面 取值： "face" "back"
     */
    public DriverLicenseOcrResult(String serverResult, String side) {
        // Any side other than "face", including null, is parsed as the back.
        if (CertificationOcr.SIDE_FACE.equals(side)) {
            parseFaceData(serverResult);
        } else {
            parseBackData(serverResult);
        }
    }

    /**
     * 解析正面内容
     */
    private void parseFaceData(String serverResult) {
        try {
            // Every get call below throws JSONException when its key is absent or has the wrong
            // type, so outputLabel, dataType and config_str must be present even though only the
            // later fields are stored. The record is created only after all reads succeed.
            JSONObject resultJson = new JSONObject(serverResult);
            JSONArray outputs = resultJson.getJSONArray("outputs");
            JSONObject outputsJSONObject = outputs.getJSONObject(0);
            String outputLabel = outputsJSONObject.getString("outputLabel");
            JSONObject outputValue = outputsJSONObject.getJSONObject("outputValue");
            int dataType = outputValue.getInt("dataType");
            String dataValue = outputValue.getString("dataValue");

            JSONObject dataValueJson = new JSONObject(dataValue);
            String config_str = dataValueJson.getString("config_str");

            String name = dataValueJson.getString("name");
            String num = dataValueJson.getString("num");
            String vehicle_type = dataValueJson.getString("vehicle_type");
            String start_date = dataValueJson.getString("start_date");
            String end_date = dataValueJson.getString("end_date");
            boolean success = dataValueJson.getBoolean("success");
            faceResult = new FaceResult();
            faceResult.mFaceParseOk = success;
            faceResult.mName = name;
            faceResult.mNum = num;
            faceResult.mVehicleType = vehicle_type;
            faceResult.mStartDate = start_date;
            faceResult.mEndDate = end_date;
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseFaceData failed", e);
        }
    }

    /**
     * 解析反面内容
     */
    private void parseBackData(String serverResult) {
        try {
            JSONObject resultJson = new JSONObject(serverResult);
            JSONArray outputs = resultJson.getJSONArray("outputs");
            JSONObject outputsJSONObject = outputs.getJSONObject(0);
            String outputLabel = outputsJSONObject.getString("outputLabel");
            JSONObject outputValue = outputsJSONObject.getJSONObject("outputValue");
            int dataType = outputValue.getInt("dataType");
            String dataValue = outputValue.getString("dataValue");

            // Unlike the front parser, the back also requires config_str to be JSON text with a
            // side key.
            JSONObject dataValueJson = new JSONObject(dataValue);
            String config_str = dataValueJson.getString("config_str");
            JSONObject config_str_json = new JSONObject(config_str);
            String side = config_str_json.getString("side");

            String archive_no = dataValueJson.getString("archive_no");
            // The server's success flag is stored as-is, so a fully parsed record can still report
            // a failed recognition.
            boolean success = dataValueJson.getBoolean("success");
            backResult = new BackResult();
            backResult.mBackParseOk = success;
            backResult.mArchiveNo = archive_no;
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseBackData failed", e);
        }
    }

    public FaceResult getFaceResult() {
        return faceResult;
    }

    public BackResult getBackResult() {
        return backResult;
    }

    public final class FaceResult {

        /**
         * Mirrors the server's success flag; the face reader's isOcrOk requires it to be true.
         */
        public boolean mFaceParseOk = false;

        // 姓名
        public String mName;

        // 证件编号，身份证号
        public String mNum;

        // 准驾车型
        public String mVehicleType;

        // 初次领证时间
        public String mStartDate;

        // 有效期
        public String mEndDate;
    }

    /**
     * Back-side record holding the server's success flag and the archive number, both set together
     * in parseBackData.
     */
    public final class BackResult {
        public boolean mBackParseOk = false;
        public String mArchiveNo;
    }
}
