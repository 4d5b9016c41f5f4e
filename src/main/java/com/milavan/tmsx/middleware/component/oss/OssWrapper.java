/*
 * Holds one Alibaba Cloud OSS client that uploads local files to a single bucket and downloads
 * objects from it, each in a blocking form and a callback form. On first use the singleton reads
 * the app stage, looks up the matching key, secret and bucket, and builds the client with fixed
 * timeouts and retry limits. Every transfer method then sends requests to that bucket. Downloads
 * stream the object content to a local path through copyFile.
 */
package com.milavan.tmsx.middleware.component.oss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.milavan.tmsx.middleware.AliMiddleWare;
import com.milavan.tmsx.middleware.component.init.SecurityGuardWrapper;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class OssWrapper {
    private static final String TAG = "OssWrapper";
    /**
     * Chunk size, in bytes, of each read in copyFile.
     */
    private static int BUFFER_SIZE = 4096;

    /**
     * These are names of entries looked up in SecurityGuardWrapper's extra data, not the
     * credentials themselves.
     */
    private static final String OSS_KEY = "oss_key";
    private static final String OSS_SECRET = "oss_secret";
    private static final String OSS_KEY_ONLINE = "oss_key_online";
    private static final String OSS_SECRET_ONLINE = "oss_secret_online";
    /**
     * The DAILY stage uses the first bucket name. Every other stage uses the online one.
     */
    private static final String OSS_BUCKET_NAME = "ylpt-upload-test-hz";
    private static final String OSS_BUCKET_NAME_ONLINE = "ylpt-upload-prd-hz";
    // A setting (system property) may point the client at another store.
    private static final String OSS_ENDPOINT = System.getProperty("oss.endpoint", "https://cn-hangzhou.oss.aliyun-inc.com");

    /**
     * Set once in the private constructor and never reassigned, so a later stage change does not
     * switch credentials or bucket.
     */
    private OSS mOssClient;
    private String mOssKey;
    private String mOssSecret;
    private String mBucket;

    /**
     * uploadFileAsync uses this callback too. onSuccess receives the same path and key that the
     * caller passed in.
     */
    public interface DownloadCallback {
        void onSuccess(String filePath, String objectKey);

        void onFail();
    }

    /**
     * Initialization-on-demand holder. Factory loads on the first call, and JVM class
     * initialization runs the constructor exactly once, even across threads. If the constructor
     * throws, this and every later call fail with an initialization error.
     */
    public static OssWrapper getInstance() {
        return Factory.instance;
    }

    /**
     * 获取oss环境变量
     */
    private void generateEnvParams() {
        // Only DAILY selects the test entries. Any other value falls through to the online
        // entries.
        StageUtil.Stage stage = StageUtil.getStage();

        if (StageUtil.Stage.DAILY == stage) {
            mOssKey = SecurityGuardWrapper.getInstance().getExtraData(OSS_KEY);
            mOssSecret = SecurityGuardWrapper.getInstance().getExtraData(OSS_SECRET);
            mBucket = OSS_BUCKET_NAME;
        } else {
            mOssKey = SecurityGuardWrapper.getInstance().getExtraData(OSS_KEY_ONLINE);
            mOssSecret = SecurityGuardWrapper.getInstance().getExtraData(OSS_SECRET_ONLINE);
            mBucket = OSS_BUCKET_NAME_ONLINE;
        }
    }

    private OssWrapper() {
        generateEnvParams();
        // Key and secret are read once here and handed to the SDK in plain-text form.
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(mOssKey, mOssSecret);
        ClientConfiguration conf = new ClientConfiguration();
        // These limits apply to every transfer made through this client.
        conf.setConnectionTimeout(15000); // 连接超时，15秒
        conf.setSocketTimeout(15000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        if (AppUtil.isDebugMode()) {
            OSSLog.enableLog();
        }
        // The application object from AliMiddleWare is passed to the client, so the first
        // getInstance call depends on it being available.
        mOssClient = new OSSClient(AliMiddleWare.getApp(), OSS_ENDPOINT, credentialProvider, conf);
    }

    private static final class Factory {
        private static final OssWrapper instance = new OssWrapper();
    }

    /**
     * Blocks the calling thread. Returns true only for HTTP 200. Any other status, or any
     * exception (which is logged), gives false.
     */
    public boolean uploadFile(String filePath, String objectKey) {
        PutObjectRequest request = new PutObjectRequest(mBucket, objectKey, filePath);
        try {
            PutObjectResult result = mOssClient.putObject(request);
            if (HttpURLConnection.HTTP_OK == result.getStatusCode()) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "uploadFile failed", e);
        }
        return false;
    }

    /**
     * Returns at once, and the outcome arrives later through the callback. A null callback is
     * allowed. If asyncPutObject itself throws, the exception is only logged and the callback
     * never fires.
     */
    public void uploadFileAsync(String filePath, String objectKey, DownloadCallback callback) {
        PutObjectRequest request = new PutObjectRequest(mBucket, objectKey, filePath);
        try {
            mOssClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    LogUtil.d(TAG, "uploadFileAsync, onSuccess");
                    if (callback != null) {
                        callback.onSuccess(filePath, objectKey);
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    LogUtil.e(TAG, "uploadFileAsync, onFailure");
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        serviceException.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "uploadFile failed", e);
        }
    }

    /**
     * Blocks until the object is fetched and written. It returns copyFile's result, so true means
     * the whole content reached filePath. Client and service exceptions are logged and give false,
     * and other runtime exceptions propagate.
     */
    public boolean downloadFile(String filePath, String objectKey) {
        LogUtil.i(TAG, "downloadFile, filePath: " + filePath + ", objectKey: " + objectKey);
        GetObjectRequest request = new GetObjectRequest(mBucket, objectKey);
        try {
            GetObjectResult getObjectResult = mOssClient.getObject(request);
            return copyFile(getObjectResult.getObjectContent(), filePath);
        } catch (ClientException e) {
            e.printStackTrace();
            // 本地异常如网络异常等
            LogUtil.e(TAG, "downloadFile failed", e);
        } catch (ServiceException e) {
            e.printStackTrace();
            // 服务异常，例如Bucket不存在、AK无效等
            LogUtil.e(TAG, "downloadFile failed", e);
        }
        return false;
    }

    /**
     * Unlike uploadFileAsync, the request is not wrapped in a try, so an exception thrown by
     * asyncGetObject itself reaches the caller.
     */
    public void downloadFileAsync(String filePath, String objectKey, DownloadCallback callback) {
        LogUtil.i(TAG, "downloadFileAsync, filePath: " + filePath + ", objectKey: " + objectKey);
        GetObjectRequest request = new GetObjectRequest(mBucket, objectKey);
        mOssClient.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // The file is written inside the SDK's success callback, before the caller is told
                // anything. A failed copy turns a successful fetch into onFail.
                boolean copied = copyFile(result.getObjectContent(), filePath);
                LogUtil.d(TAG, "downloadFileAsync, onSuccess, copyFile: " + copied);
                if (callback != null) {
                    if (copied) {
                        callback.onSuccess(filePath, objectKey);
                    } else {
                        callback.onFail();
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtil.e(TAG, "downloadFileAsync, onFailure");
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    serviceException.printStackTrace();
                }
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Returns false for a null stream or null path without touching the disk. Otherwise it creates
     * missing parent directories, removes any existing file and copies in chunks of at most
     * BUFFER_SIZE bytes. For example, a 10000-byte object could arrive as reads of 4096, 4096 and
     * 1808 bytes, and then read returns -1.
     */
    private static boolean copyFile(InputStream inputStream, String outputPath) {
        if (inputStream != null && outputPath != null) {
            File file = null;
            try {
                file = new File(outputPath);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            // Removing the old file first means a failed copy leaves either no file or a partial
            // one, never the previous content.
            if (file.exists()) {
                file.delete();
            }

            // try-with-resources closes both streams even when a read or write throws. Such
            // exceptions are printed and the method returns false.
            try (InputStream in = inputStream; FileOutputStream fileOutputStream = new FileOutputStream(outputPath)) {
                byte[] buf = new byte[BUFFER_SIZE];

                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, len);
                }
                inputStream.close();

                fileOutputStream.flush();
                fileOutputStream.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }
}
