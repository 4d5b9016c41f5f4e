/*
 * Lets Weex script make an MTOP API call and get the result through its callback. request builds a
 * WXMTopBusiness from the script's Params. That object copies the params into an MtopRequest and
 * starts it. A WXBusinessListener bound to the same callback turns each outcome (success, business
 * error, system error, no network) into a WXResponse. A benchmark timer named "WXMtop request"
 * starts before the send and is stopped in whichever listener path runs. Exceptions thrown while
 * building or starting the request are caught in request and reported as a failed response.
 */
package com.milavan.android.dynamic.weex.module;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.tmsx.middleware.mtop.BaseBusinessListener;
import com.milavan.tmsx.middleware.mtop.BaseMTopBusiness;
import com.milavan.tmsx.middleware.utils.BenchmarkUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * mtop模块
 */
public class WXMtop extends WXModule {
    private static final String TAG = "WXMtop";

    /**
     * Script entry point. The callback may be null; then outcomes, including exceptions caught
     * below, are only logged and nothing goes back to the script.
     */
    @JSMethod
    public void request(Params params, JSCallback jsCallback) {
        LogUtil.d(TAG, "request, params: " + JSON.toJSONString(params));
        try {
            WXMTopBusiness mTopBusiness = new WXMTopBusiness(params, jsCallback);
            mTopBusiness.request();
        } catch (Exception e) {
            LogUtil.e(TAG, "request, exception", e);
            e.printStackTrace();
            if (jsCallback != null) {
                // A synchronous failure gives the script success false, "WXMtopException" and the
                // exception text. When the exception has a cause, the cause's text is put in data.
                WXResponse jsResponse = new WXResponse(false, "WXMtopException", e.toString());
                if (e.getCause() != null) {
                    jsResponse.setData(e.getCause().toString());
                }
                jsCallback.invoke(jsResponse);
            }
        }
    }

    /**
     * Request description filled from the script's argument, so these field names are the keys the
     * script must use. reqMethod is initialised to GET, so GET is the method unless another one is
     * assigned.
     */
    private static class Params {
        public String method; //接口名称
        public String v; //接口版本
        public MethodEnum reqMethod = MethodEnum.GET; //请求方式
        public boolean needEcodeSign; //是否需要签名和加密
        public boolean needSession;//是否需要授权
        public HashMap<String, Object> businessParam; //业务参数
        public String projectIsolationEnvTag;//环境隔离
    }

    private static class WXMTopBusiness extends BaseMTopBusiness {
        private Params mParams;

        private WXMTopBusiness(Params params, JSCallback jsCallback) {
            // needEcodeSign goes both to the base business here and to the MtopRequest in
            // request(). The listener is built with the application context from GlobalHolder, not
            // the page, and it holds the script's callback.
            super(params.needEcodeSign, false, false, params.reqMethod, new WXBusinessListener(GlobalHolder.getApplication(), jsCallback));
            mParams = params;
        }

        private void request() {
            MtopRequest mtopRequest = new MtopRequest();
            mtopRequest.setApiName(mParams.method);
            mtopRequest.setVersion(mParams.v);
            mtopRequest.setNeedEcode(mParams.needEcodeSign);
            mtopRequest.setNeedSession(mParams.needSession);
            // The business parameter map is sent as its JSON text in the request's data.
            mtopRequest.setData(JSON.toJSONString(mParams.businessParam));
            LogUtil.d(TAG, "request, request: " + JSON.toJSONString(mtopRequest));
            // This timer is stopped in invokeCallbackSuccess or invokeCallbackError, so the
            // measured span runs from here to the first listener callback.
            BenchmarkUtil.start("WXMtop request");
            // A null or empty isolation tag uses the one-argument startRequest. Otherwise the tag
            // is passed as the third argument, with null as the second.
            if (TextUtils.isEmpty(mParams.projectIsolationEnvTag)) {
                startRequest(mtopRequest);
            } else {
                startRequest(mtopRequest, null, mParams.projectIsolationEnvTag);
            }
        }
    }

    /**
     * Maps the four MTOP outcomes onto two reporters: onSuccess goes to invokeCallbackSuccess, and
     * onError, onSystemError and onNoNetWorkError go to invokeCallbackError.
     */
    private static class WXBusinessListener extends BaseBusinessListener {
        private JSCallback mJSCallback;

        private WXBusinessListener(Context context, JSCallback jsCallback) {
            super(context);
            mJSCallback = jsCallback;
        }

        @Override
        public void onError(MtopResponse mtopResponse, Object resp, int requestType) {
            LogUtil.e(TAG, "onError, mtopResponse: " + mtopResponse.toString());
            invokeCallbackError(mtopResponse);
        }

        @Override
        public void onSystemError(MtopResponse mtopResponse, Object resp, int requestType) {
            LogUtil.e(TAG, "onSystemError, mtopResponse: " + mtopResponse.toString());
            invokeCallbackError(mtopResponse);
        }

        @Override
        public void onSuccess(MtopResponse mtopResponse, BaseOutDo baseOutDo, Object resp, int requestType) {
            LogUtil.i(TAG, "onSuccess, mtopResponse: " + mtopResponse.toString());
            invokeCallbackSuccess(mtopResponse);
        }

        @Override
        public void onNoNetWorkError(MtopResponse mtopResponse, Object resp, int requestType) {
            LogUtil.e(TAG, "onNoNetWorkError, mtopResponse: " + mtopResponse.toString());
            invokeCallbackError(mtopResponse);
        }

        /**
         * The success flag comes from isApiSuccess, so a response reaching onSuccess can still be
         * reported as false. The data, when the response carries a JSON body, is re-parsed from
         * its JSON text before it crosses the bridge.
         */
        private void invokeCallbackSuccess(MtopResponse mtopResponse) {
            BenchmarkUtil.stop("WXMtop request");
            LogUtil.i(TAG, "invokeCallbackSuccess");
            if (mJSCallback != null) {
                WXResponse jsResponse = new WXResponse(mtopResponse.isApiSuccess());
                jsResponse.setCode(mtopResponse.getRetCode());
                jsResponse.setMessage(mtopResponse.getRetMsg());
                if (mtopResponse.getDataJsonObject() != null) {
                    jsResponse.setData(JSON.parse(mtopResponse.getDataJsonObject().toString()));
                }
                mJSCallback.invoke(jsResponse);
            }
        }

        /**
         * Always sends success false, whatever flags the response itself carries, with the
         * server's ret code and message. Body data is attached as in the success path, so the
         * script can still read an error payload.
         */
        private void invokeCallbackError(MtopResponse mtopResponse) {
            BenchmarkUtil.stop("WXMtop request");
            String errorCode = mtopResponse.getRetCode();
            String errorMsg = mtopResponse.getRetMsg();
            LogUtil.e(TAG, "invokeCallbackError, errorCode: " + mtopResponse.getRetCode() + ", errorMsg: " + mtopResponse.getRetMsg());
            if (mJSCallback != null) {
                WXResponse jsResponse = new WXResponse(false);
                jsResponse.setCode(errorCode);
                jsResponse.setMessage(errorMsg);
                if (mtopResponse.getDataJsonObject() != null) {
                    jsResponse.setData(JSON.parse(mtopResponse.getDataJsonObject().toString()));
                }
                mJSCallback.invoke(jsResponse);
            }
        }
    }
}
