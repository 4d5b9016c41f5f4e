/*
 * Stand-in for AnyNetwork's all-in-one network service: a blocking HTTP GET through okhttp.
 */
package com.alibaba.android.anynetwork.plugin.allinone;

import android.content.Context;

import com.alibaba.android.anynetwork.core.ANResponse;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AllInOneANService {

    private static final OkHttpClient sClient = new OkHttpClient();

    /** The context is not needed by the stand-in. */
    public AllInOneANService(Context context) {
    }

    /**
     * Never throws: an unreachable server gives a response that is not a network success.
     */
    public ANResponse get(String url) {
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            byte[] body = response.body() != null ? response.body().bytes() : null;
            return new ANResponse(response.isSuccessful(), body);
        } catch (IOException | IllegalArgumentException e) {
            return new ANResponse(false, null);
        }
    }
}
