/*
 * Renders barcodes and QR codes from script options into PNG files and replies with a
 * local-prefixed path. Both create methods derive a file path from the code type, content and
 * size. An existing file is reused, and otherwise ZXingUtil draws a bitmap that BitmapUtil saves
 * as PNG. A successful save or cache hit replies success with the path; a failed save replies
 * success=false with code "-1".
 */
package com.milavan.android.dynamic.weex.module;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.Constant;
import com.milavan.android.dynamic.utils.BitmapUtil;
import com.milavan.android.dynamic.utils.FileUtil;
import com.milavan.android.dynamic.utils.MD5;
import com.milavan.android.dynamic.utils.ZXingUtil;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.io.Serializable;

@SuppressWarnings("unused")
public class WXBarCode extends WXModule {
    private static final String TAG = "WXBarCode";

    @JSMethod
    public void createBarcode(Options options, JSCallback callback) {
        LogUtil.d(TAG, "createBarcode, options: " + JSON.toJSONString(options));
        boolean result;
        // The path depends only on type, content, width and height, so repeated requests with the
        // same options map to the same file.
        String filePath = getFilePath(options, false);
        // An existing file counts as success and is not regenerated, so a half-written or outdated
        // file at that path would be returned as is.
        if (FileUtil.isFileOrDirectoryExist(filePath)) {
            result = true;
            LogUtil.i(TAG, "createBarcode, file exist, skip");
        } else {
            LogUtil.d(TAG, "createBarcode, start filePath: " + filePath);
            // The save result decides the reply; a false return leads to the failure response
            // below.
            result = BitmapUtil.saveBitmap2File(filePath,
                    ZXingUtil.createBarcode(options.content, options.width, options.height, false),
                    Bitmap.CompressFormat.PNG);
        }
        if (result) {
            WXResponse<String> response = new WXResponse<>(true);
            // Constant.PREFIX_LOCAL is put in front of the absolute path so the script can address
            // the local file.
            response.data = Constant.PREFIX_LOCAL + filePath;
            callback.invoke(response);
        } else {
            callback.invoke(new WXResponse<>(false, "-1", "条形码生成失败"));
        }
    }

    @JSMethod
    public void createQrCode(Options options, JSCallback callback) {
        LogUtil.d(TAG, "createQrCode, options: " + JSON.toJSONString(options));
        boolean result;
        // Passing true gives a different name prefix, so a QR code and a barcode with equal
        // options never share a file.
        String filePath = getFilePath(options, true);
        if (FileUtil.isFileOrDirectoryExist(filePath)) {
            result = true;
            LogUtil.i(TAG, "createQrCode, file exist, skip");
        } else {
            LogUtil.d(TAG, "createQrCode, start");
            result = BitmapUtil.saveBitmap2File(filePath,
                    ZXingUtil.createQRCode(options.content, options.width, options.height, null),
                    Bitmap.CompressFormat.PNG);
        }
        if (result) {
            WXResponse<String> response = new WXResponse<>(true);
            response.data = Constant.PREFIX_LOCAL + filePath;
            callback.invoke(response);
        } else {
            callback.invoke(new WXResponse<>(false, "-1", "二维码生成失败"));
        }
    }

    private String getFilePath(Options options, boolean isQRCode) {
        // For example a barcode with content "abc", width 200 and height 80 gives
        // "BarCode_abc_200_80"; null content is formatted as "null".
        String fileName = String.format("%s_%s_%d_%d",
                isQRCode ? "QrCode" : "BarCode",
                options.content,
                options.width,
                options.height);
        // The name is hashed with MD5.encode, which keeps arbitrary content out of the file name;
        // files land in the capture base directory.
        String filePath = Constant.Capture.CAPTURE_BASE_DIR + File.separator + MD5.encode(fileName) + ".png";
        LogUtil.d(TAG, "getFilePath, qrCode: " + isQRCode + ", fileName: " + fileName + ", filePath: " + filePath);
        return filePath;
    }

    /**
     * Script-supplied drawing options; width and height default to 0 when the script leaves them
     * out.
     */
    public static class Options implements Serializable {
        public String content;
        public int width;
        public int height;
    }
}
