/*
 * Stand-in for the mtop SDK's business request (RemoteBusiness), a small working client. The
 * request goes over HTTP to the gateway whose base URL is the setting (system property)
 * "mtop.gateway": BASE/API/VERSION with the query parameters "ttid" and, for GET, "data" (POST
 * sends "data" as a form field), the added query parameters and headers, and for a request bound to
 * a registered account the headers "x-sid" and "x-uid". The JSON answer becomes an MtopResponse
 * and the listener is called on the main thread; with no gateway reachable the response is a
 * network error. With useCache the last successful answer is delivered first as an expired cache.
 */
package com.taobao.tao.remotebusiness;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RemoteBusiness {

    public static final String GATEWAY_PROPERTY = "mtop.gateway";
    private static final String DEFAULT_GATEWAY = "http://127.0.0.1:7001/gw";

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Map<String, byte[]> sCache = new ConcurrentHashMap<>();

    /**
     * Cleared by callers to drop late results.
     */
    public volatile IRemoteBaseListener listener;

    private final MtopRequest mRequest;
    private final Mtop mMtop;
    private final String mTtid;
    private final Map<String, String> mHeaders = new HashMap<>();
    private final Map<String, String> mQueryParameters = new LinkedHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mUseCache;
    private MethodEnum mMethod = MethodEnum.GET;
    private Object mReqContext;
    private String mUserInfo;
    private volatile boolean mCancelled;

    private RemoteBusiness(MtopRequest request, String ttid) {
        mRequest = request;
        mTtid = ttid;
        mMtop = Mtop.instance(null, null, ttid);
    }

    public static RemoteBusiness build(MtopRequest request, String ttid) {
        return new RemoteBusiness(request, ttid);
    }

    public static RemoteBusiness build(IMTOPDataObject input, String ttid) {
        return new RemoteBusiness(toRequest(input), ttid);
    }

    /**
     * API_NAME, VERSION, NEED_ECODE and NEED_SESSION describe the call; the other fields are data.
     */
    private static MtopRequest toRequest(IMTOPDataObject input) {
        MtopRequest request = new MtopRequest();
        JSONObject data = new JSONObject();
        for (Class<?> c = input.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(input);
                } catch (IllegalAccessException e) {
                    continue;
                }
                String name = field.getName();
                if ("API_NAME".equals(name)) {
                    request.setApiName((String) value);
                } else if ("VERSION".equals(name)) {
                    request.setVersion((String) value);
                } else if ("NEED_ECODE".equals(name)) {
                    request.setNeedEcode(Boolean.TRUE.equals(value));
                } else if ("NEED_SESSION".equals(name)) {
                    request.setNeedSession(Boolean.TRUE.equals(value));
                } else if (value != null && !data.containsKey(name)) {
                    data.put(name, value);
                }
            }
        }
        request.setData(data.toJSONString());
        return request;
    }

    public RemoteBusiness showLoginUI(boolean show) {
        // the stand-in needs no such setting
        return this;
    }

    public RemoteBusiness useCache() {
        mUseCache = true;
        return this;
    }

    public RemoteBusiness useWua() {
        // the stand-in needs no such setting
        return this;
    }

    public RemoteBusiness reqMethod(MethodEnum method) {
        mMethod = method != null ? method : MethodEnum.GET;
        return this;
    }

    public RemoteBusiness reqContext(Object reqContext) {
        mReqContext = reqContext;
        return this;
    }

    public RemoteBusiness registeListener(IRemoteBaseListener remoteListener) {
        listener = remoteListener;
        return this;
    }

    public RemoteBusiness addHttpQueryParameter(String key, String value) {
        mQueryParameters.put(key, value);
        return this;
    }

    public RemoteBusiness headers(Map<String, String> headers) {
        if (headers != null) {
            mHeaders.putAll(headers);
        }
        return this;
    }

    /**
     * Binds the request to the account registered on the Mtop instance under this name.
     */
    public RemoteBusiness setUserInfo(String userInfo) {
        mUserInfo = userInfo;
        return this;
    }

    public Mtop getMtopInstance() {
        return mMtop;
    }

    public void cancelRequest() {
        mCancelled = true;
    }

    public void startRequest(final int requestType, final Class<?> outClass) {
        final Request httpRequest = buildHttpRequest();
        final String cacheKey = mRequest.getApiName() + "/" + mRequest.getVersion() + "/" + mRequest.getData();
        final byte[] cached = mUseCache ? sCache.get(cacheKey) : null;
        if (cached != null) {
            deliver(parse(200, cached, MtopResponse.ResponseSource.EXPIRED_CACHE), requestType, outClass);
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = call(httpRequest);
                if (mUseCache && response.isApiSuccess()) {
                    sCache.put(cacheKey, response.getBytedata());
                }
                deliver(response, requestType, outClass);
            }
        });
    }

    private Request buildHttpRequest() {
        HttpUrl base = HttpUrl.parse(System.getProperty(GATEWAY_PROPERTY, DEFAULT_GATEWAY));
        if (base == null) {
            return null;
        }
        HttpUrl.Builder url = base.newBuilder()
                .addPathSegment(String.valueOf(mRequest.getApiName()))
                .addPathSegment(String.valueOf(mRequest.getVersion()))
                .addQueryParameter("ttid", mTtid);
        for (Map.Entry<String, String> parameter : mQueryParameters.entrySet()) {
            url.addQueryParameter(parameter.getKey(), parameter.getValue());
        }
        String data = mRequest.getData() != null ? mRequest.getData() : "{}";
        Request.Builder builder = new Request.Builder();
        if (mMethod == MethodEnum.POST) {
            builder.post(new FormBody.Builder().add("data", data).build());
        } else {
            url.addQueryParameter("data", data);
        }
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        String[] session = mUserInfo != null ? mMtop.getMultiAccountSession(mUserInfo) : null;
        if (session != null) {
            if (session[0] != null) {
                builder.header("x-sid", session[0]);
            }
            if (session[1] != null) {
                builder.header("x-uid", session[1]);
            }
        }
        return builder.url(url.build()).build();
    }

    private MtopResponse call(Request httpRequest) {
        if (httpRequest != null) {
            try (Response httpResponse = sClient.newCall(httpRequest).execute()) {
                byte[] body = httpResponse.body() != null ? httpResponse.body().bytes() : new byte[0];
                return parse(httpResponse.code(), body, MtopResponse.ResponseSource.NETWORK_REQUEST);
            } catch (IOException e) {
                // no gateway reachable
            }
        }
        MtopResponse response = new MtopResponse(mRequest.getApiName(), mRequest.getVersion(),
                MtopResponse.NETWORK_ERROR, "network error");
        response.setResponseCode(-1);
        return response;
    }

    private MtopResponse parse(int code, byte[] body, MtopResponse.ResponseSource source) {
        MtopResponse response;
        try {
            org.json.JSONObject json = new org.json.JSONObject(new String(body, StandardCharsets.UTF_8));
            response = new MtopResponse();
            response.setApi(json.optString("api", mRequest.getApiName()));
            response.setV(json.optString("v", mRequest.getVersion()));
            org.json.JSONArray ret = json.optJSONArray("ret");
            String[] rets = new String[ret != null ? ret.length() : 0];
            for (int i = 0; i < rets.length; i++) {
                rets[i] = ret.optString(i);
            }
            response.setRet(rets);
            response.setDataJsonObject(json.optJSONObject("data"));
        } catch (org.json.JSONException e) {
            response = new MtopResponse(mRequest.getApiName(), mRequest.getVersion(),
                    MtopResponse.PARSE_ERROR, "HTTP " + code + ", no JSON answer");
        }
        response.setBytedata(body);
        response.setResponseCode(code);
        response.setSource(source);
        return response;
    }

    /**
     * Calls the listener on the main thread unless the request was cancelled.
     */
    private void deliver(final MtopResponse response, final int requestType, final Class<?> outClass) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IRemoteBaseListener remoteListener = listener;
                if (mCancelled || remoteListener == null) {
                    return;
                }
                if (response.isApiSuccess()) {
                    BaseOutDo outDo = null;
                    if (outClass != null && BaseOutDo.class.isAssignableFrom(outClass)) {
                        outDo = (BaseOutDo) JSON.parseObject(
                                new String(response.getBytedata(), StandardCharsets.UTF_8), outClass);
                    }
                    remoteListener.onSuccess(requestType, response, outDo, mReqContext);
                } else if (response.isSystemError() || response.isSessionInvalid()) {
                    remoteListener.onSystemError(requestType, response, mReqContext);
                } else {
                    remoteListener.onError(requestType, response, mReqContext);
                }
            }
        });
    }
}
