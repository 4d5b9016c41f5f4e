/*
 * Sends form-encoded HTTP POST requests through one shared OkHttpClient, either blocking the
 * caller or enqueuing the call with a callback. Both paths build the request with buildRequest,
 * which turns a string map into a UTF-8 form body and attaches the caller's tag. Both paths also
 * log the parameters as JSON.
 */
package com.milavan.android.dynamic.utils;

import com.alibaba.fastjson.JSON;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp简单封装
 */
public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";
    /**
     * A single client serves every call, so the connection pool and dispatcher threads are shared.
     */
    private static final OkHttpClient sOkHttpClient = new OkHttpClient.Builder().build();


    private static Request buildRequest(String url, Map<String, String> params, Object tag) {
        // 新建OkHttp FormBody Builder类
        FormBody.Builder builder = new FormBody.Builder(Charset.forName("UTF-8"));

        // Entries with a null key or value are skipped; a null map throws NullPointerException.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (null != entry.getKey() && null != entry.getValue()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }

        // 创建OkHttp RequestBody
        RequestBody body = builder.build();

        // 构建OkHttp Request
        return new Request.Builder()
                .url(url)
                .post(body)
                .tag(tag)
                .build();
    }

    /**
     * 以同步方式发送HTTP POST请求
     *
     * @param url
     * @param params
     * @param tag
     * @return
     * @throws IOException
     */
    public static Response http(String url, Map<String, String> params, Object tag) throws IOException {
        long startTime = System.currentTimeMillis();
        Request request = buildRequest(url, params, tag);

        // 发送同步请求
        Response response = sOkHttpClient.newCall(request).execute();
        // The elapsed time covers building the request and the blocking execute up to the response
        // headers; the caller must close the returned Response.
        long timeSpan = System.currentTimeMillis() - startTime;
        LogUtil.d(TAG, "httpSync params: " + JSON.toJSONString(params));
        LogUtil.d(TAG, "httpSync cost " + timeSpan + " ms");
        return response;
    }

    /**
     * 以异步方式发送HTTP POST请求
     * @param url
     * @param params
     * @param tag
     * @param callback
     */
    public static void http(String url, Map<String, String> params, Object tag, Callback callback) {
        LogUtil.d(TAG, "httpAsync params: " + JSON.toJSONString(params));
        // The callback runs on OkHttp's dispatcher threads, not on the caller's thread.
        Request request = buildRequest(url, params, tag);
        // 异步发送请求
        sOkHttpClient.newCall(request).enqueue(callback);
    }
}
