/*
 * Runs certificate OCR through an HTTP JSON API. Each public entry point downsamples the source
 * image into an app-private ocr directory, Base64-encodes that copy, wraps it with the requested
 * side in a nested JSON request, and posts it with an APPCODE authorization header. The raw
 * response text is handed to a result class that parses it. A failed copy, a network error or a
 * non-200 status ends in a null return. The ocr directory is created once when the class is
 * loaded, before either entry point can write into it, and every call blocks on file and network
 * I/O.
 */
package com.milavan.tmsx.middleware.component.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.milavan.tmsx.middleware.AliMiddleWare;
import com.milavan.tmsx.middleware.component.ocr.driverlicense.DriverLicenseOcrResult;
import com.milavan.tmsx.middleware.component.ocr.idcard.IdcardOcrResult;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificationOcr {
    private static final String TAG = "CertificationOcr";
    /**
     * Resolved at class load from the application's external files directory, so the application
     * object must be available before this class is first touched.
     */
    private static final String OCR_BASE_DIR = AliMiddleWare.getApp().getExternalFilesDir(null).getAbsolutePath() + File.separator + "ocr";

    // Settings (system properties) may point the OCR API at another host.
    private static final String SERVER_ID_CARD = System.getProperty("ocr.idcard.url", "https://dm-51.data.aliyun.com/rest/160601/ocr/ocr_idcard.json");
    private static final String SERVER_DRIVER_LICENSE = System.getProperty("ocr.driverlicense.url", "https://dm-52.data.aliyun.com/rest/160601/ocr/ocr_driver_license.json");

    /**
     * Sent as the "side" in the request configuration, and also used by the result classes to
     * choose which half of the response to parse.
     */
    public static final String SIDE_FACE = "face";
    public static final String SIDE_BACK = "back";

    /**
     * Target length in pixels for the shorter side of the uploaded image; shrinkImage derives the
     * downsample factor from it.
     */
    private static final int OCR_IMG_LITTLE_SIDE = 640;

    static {
        mkdirs(OCR_BASE_DIR);
    }

    /**
     * Writes a scaled copy into OCR_BASE_DIR under the source's file name, so inputs with the same
     * name share one copy. Returns null if the copy cannot be made, or unless the server answers
     * HTTP 200.
     */
    public static IdcardOcrResult ocrIDCard(String imagePath, String side, String appcode) {
        String fileName = getFileName(imagePath);
        String scaledImagePath = OCR_BASE_DIR + File.separator + fileName;
        if (!shrinkImage(imagePath, scaledImagePath, OCR_IMG_LITTLE_SIDE, 100))
            return null;
        String body = buildRequestJson(side, imageFileToBase64String(scaledImagePath)).toString();
        String serverResult = sendRequest(SERVER_ID_CARD, body, appcode);
        if (serverResult == null)
            return null;
        return new IdcardOcrResult(serverResult, side);
    }

    /**
     * Same pipeline as ocrIDCard, but it posts to the driver-license endpoint and wraps the
     * response in a DriverLicenseOcrResult. It writes into the same shared copy named after the
     * source file and returns null on the same failures.
     */
    public static DriverLicenseOcrResult ocrDriverLicense(String imagePath, String side, String appcode) {
        String fileName = getFileName(imagePath);
        String scaledImagePath = OCR_BASE_DIR + File.separator + fileName;
        if (!shrinkImage(imagePath, scaledImagePath, OCR_IMG_LITTLE_SIDE, 100))
            return null;
        String body = buildRequestJson(side, imageFileToBase64String(scaledImagePath)).toString();
        String serverResult = sendRequest(SERVER_DRIVER_LICENSE, body, appcode);
        if (serverResult == null)
            return null;
        return new DriverLicenseOcrResult(serverResult, side);
    }

    private static String imageFileToBase64String(String path) {
        String result = null;
        try {
            File file = new File(path);
            // The buffer is sized to the whole file and filled by a single read call. NO_WRAP
            // keeps the Base64 text on one line so it fits in one JSON string value. Returns null
            // if the file cannot be opened or read.
            byte[] buffer = new byte[(int) file.length()];
            try (FileInputStream inputFile = new FileInputStream(file)) {
                inputFile.read(buffer);
            }
            result = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (IOException ioe) {
            LogUtil.e(TAG, "imageFileToBase64String failed", ioe);
        }
        return result;
    }

    /**
     * Wraps one value as an object with dataType and dataValue keys, the shape the request uses
     * for both the image and its configuration.
     */
    private static JSONObject createParam(int dataType, String dataValue) {
        JSONObject param = new JSONObject();
        try {
            param.put("dataType", dataType);
            param.put("dataValue", dataValue);
        } catch (JSONException e) {
            LogUtil.e(TAG, "createParam failed", e);
            param = null;
        }
        return param;
    }

    /**
     * Builds
     * {"inputs":[{"configure":{dataType:50,dataValue:"{\"side\":\"face\"}"},"image":{dataType:50,dataValue:<base64>}}]},
     * so the configuration is nested as a JSON string rather than an object. Returns null if any
     * put throws.
     */
    private static JSONObject buildRequestJson(String side, String imageFileBase64Str) {
        JSONObject requestJson = new JSONObject();
        try {
            JSONObject config = new JSONObject();
            JSONObject input = new JSONObject();
            JSONArray inputs = new JSONArray();
            config.put("side", side);
            input.put("configure", createParam(50, config.toString()));
            input.put("image", createParam(50, imageFileBase64Str));
            inputs.put(input);
            requestJson.put("inputs", inputs);
        } catch (JSONException e) {
            LogUtil.e(TAG, "buildRequestJson failed", e);
            requestJson = null;
        }
        return requestJson;
    }

    /**
     * Posts body to path and returns the concatenated response lines, or null whenever the
     * recorded status is not 200. Any exception is logged, and a failure before the status is read
     * leaves status at 0 and so yields null.
     */
    private static String sendRequest(String path, String body, String appcode) {
        String result = "";

        BufferedReader reader = null;
        PrintWriter writer = null;
        URLConnection connection;
        InputStream inStream = null;

        int status = 0;

        try {
            URL url = new URL(path);
            String authorization = "APPCODE " + appcode;

            // add verify info to header
            connection = url.openConnection();
            connection.setRequestProperty("accept", "json");
            connection.setRequestProperty("content-type", "application/json");
            connection.setRequestProperty("Authorization", authorization);
            connection.setRequestProperty("Accept-Charset", "UTF-8");

            // write param to body
            connection.setDoOutput(true);
            connection.setDoInput(true);
            writer = new PrintWriter(connection.getOutputStream());
            writer.print(body);
            writer.flush();

            // receive response
            status = ((HttpURLConnection) connection).getResponseCode();
            if (HttpURLConnection.HTTP_OK == status) {
                inStream = ((HttpURLConnection) connection).getInputStream();
            } else {
                inStream = ((HttpURLConnection) connection).getErrorStream();
            }
            reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
            String line;
            // readLine strips line terminators, so a multi-line response is joined into one line
            // without separators.
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "sendRequest failed", e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        if (HttpURLConnection.HTTP_OK == status) {
            return result;
        } else {
            LogUtil.e(TAG, "code: " + status + " msg: " + result);
            return null;
        }
    }

    /**
     * Returns true when the directory already exists or is created, and false if mkdirs cannot
     * create it.
     */
    private static boolean mkdirs(String destDirName) {
        File dir = new File(destDirName);
        if (dir.exists() && dir.isDirectory()) {
            return dir.exists() && dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * Returns the text after the last separator. Returns an empty string when the path has no
     * separator or its only separator is the first character.
     */
    private static String getFileName(String path) {
        int index = path.lastIndexOf(File.separator);
        if (index > 0)
            return path.substring(index + 1);
        return "";
    }

    /**
     * Decodes the source downsampled so its shorter side lands near littleSide, then writes it as
     * JPEG. Returns false if the source does not decode or the write fails.
     */
    private static boolean shrinkImage(String srcFilePath, String desFilePath, int littleSide, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the dimensions into options and decodes no pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcFilePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        LogUtil.i(TAG, "source image width: " + width + " height: " + height);
        options.inJustDecodeBounds = false;
        int sampleSize;
        int shortSide;
        if (width > height) {
            shortSide = height;
        } else {
            shortSide = width;
        }
        // Integer division picks the factor. A 4000x3000 source gives 3000/640 = 4 and is decoded
        // near 1000x750, while a 1920x1080 source gives 1 and stays full size. A short side under
        // 640 gives 0, which is clamped to 1 below.
        sampleSize = shortSide / littleSide;

        if (sampleSize < 1) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(srcFilePath, options);
        // A null bitmap means the source could not be decoded, so no copy is written.
        if (bitmap == null)
            return false;
        Bitmap destImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
        boolean ret = true;
        try {
            FileOutputStream out = new FileOutputStream(desFilePath);
            // Written at the requested quality; both callers pass 100.
            destImage.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "write file failed", e);
            ret = false;
        }
        return ret;
    }
}
