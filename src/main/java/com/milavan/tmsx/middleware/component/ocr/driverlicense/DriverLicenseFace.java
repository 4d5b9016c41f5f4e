/*
 * Reads the front of a driver license through the same init, doOcr and isOcrOk sequence as the
 * back reader, then exposes the parsed face fields. The getters read straight from the stored
 * result, so they are only usable once isOcrOk() has returned true. getEndDate is the one derived
 * value: it turns the server's end date into yyyy-MM-dd, reading it either as a full date or as a
 * count of years added to the start date.
 */
package com.milavan.tmsx.middleware.component.ocr.driverlicense;

import com.milavan.tmsx.middleware.component.ocr.CertificationOcr;
import com.milavan.tmsx.middleware.component.ocr.Ocr;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DriverLicenseFace implements Ocr {
    private static final String TAG = "DriverLicenseFace";

    private String mImagePath;
    private String mAppCode;
    private DriverLicenseOcrResult mOcrResult;

    @Override
    public void init(String imagePath, String appCode) {
        mImagePath = imagePath;
        mAppCode = appCode;
    }

    @Override
    public boolean doOcr() {
        mOcrResult = CertificationOcr.ocrDriverLicense(mImagePath, CertificationOcr.SIDE_FACE, mAppCode);
        return isOcrOk();
    }

    @Override
    public boolean isOcrOk() {
        return mOcrResult != null && mOcrResult.getFaceResult() != null && mOcrResult.getFaceResult().mFaceParseOk;
    }

    public String getName() {
        return mOcrResult.getFaceResult().mName;
    }

    public String getNum() {
        return mOcrResult.getFaceResult().mNum;
    }

    public String getVehicleType() {
        return mOcrResult.getFaceResult().mVehicleType;
    }

    public String getStartDate() {
        return mOcrResult.getFaceResult().mStartDate;
    }

    /**
     * Returns an empty string when the end date is not an integer or when a date it needs does not
     * parse.
     */
    public String getEndDate() {
        String startDate = mOcrResult.getFaceResult().mStartDate;
        String endDate = mOcrResult.getFaceResult().mEndDate;
        int intEndDate;
        try {
            intEndDate = Integer.parseInt(endDate);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "getEndDate, parse fail", e);
            return "";
        }
        Date destDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Values of 1000 or more are read as yyyyMMdd, so "20210301" becomes "2021-03-01". Smaller
        // values count years from the start date: start "20150301" with end "6" gives 2015 + 6, so
        // "2021-03-01".
        if (intEndDate >= 1000) {
            try {
                destDate = sdf.parse(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "getEndDate, parse fail", e);
            }
        } else {
            try {
                destDate = sdf.parse(startDate);
                // getYear and setYear both work in years since 1900, so adding the count to one
                // and passing it to the other shifts the calendar year by exactly that many.
                destDate.setYear(destDate.getYear() + intEndDate);
            } catch (ParseException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "getEndDate, parse fail", e);
            }
        }

        String yyyyMMdd = "";
        if (destDate != null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            yyyyMMdd = sdf.format(destDate.getTime());
        }

        LogUtil.i(TAG, "getEndDate, startDate = " + startDate + ", endDate = " + endDate + ", result = " + yyyyMMdd);
        return yyyyMMdd;
    }

    /**
     * Logs every face field and, like the getters it calls, needs a face record.
     */
    public void dump() {
        LogUtil.i(TAG, "name: " + getName());
        LogUtil.i(TAG, "num: " + getNum());
        LogUtil.i(TAG, "VehicleType: " + getVehicleType());
        LogUtil.i(TAG, "StartDate: " + getStartDate());
        LogUtil.i(TAG, "EndDate: " + getEndDate());
    }

    public DriverLicenseOcrResult getOcrResult() {
        return mOcrResult;
    }

}
