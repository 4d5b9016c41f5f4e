/*
 * Lets H5 pages send MTOP requests through the "send" action. The JSON params string is parsed
 * into Params. H5MTopBusiness turns Params into constructor flags (login, sec, POST or GET) and an
 * MtopRequest. The response comes back later to H5BusinessListener, which builds a WVResult and
 * calls success or error on the page's callback. A benchmark timer named "H5Mtop request" starts
 * just before sending and is stopped in whichever listener callback fires, and parse or setup
 * failures are caught in request and reported as HY_FAILED.
 */
package com.milavan.android.dynamic.h5.plugin;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.tmsx.middleware.mtop.BaseBusinessListener;
import com.milavan.tmsx.middleware.mtop.BaseMTopBusiness;
import com.milavan.tmsx.middleware.utils.BenchmarkUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.HashMap;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * H5 发MTop请求插件
 */
public class MtopWVPlugin extends WVApiPlugin {
    private static final String TAG = "MtopWVPlugin";

    /**
     * Keys under which the MTOP return code and message are added to the results sent back to the
     * page.
     */
    private static final String RET_CODE = "code";
    private static final String RET_MESSAGE = "message";

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        LogUtil.d(TAG, "execute action: " + action +", params: " + JSON.toJSONString(params));

        if("send".equals(action)){
            request(callback, params);
            // Returns true at once; the page's result arrives later through the listener, or
            // through the catch in request if setup throws.
            return true;
        }

        return false;
    }


    /**
     * 解析H5传入的参数并发起Mtop请求，失败时回调错误信息
     */

    private void request(WVCallBackContext callback, String params) {
        LogUtil.d(TAG, "request, params: " + JSON.toJSONString(params));

        try {
            // Fields missing from the JSON keep the defaults declared in Params, e.g. a body with
            // only api and v leaves ecode, isSec and post at "0" and sessionOption at
            // AutoLoginAndManualLogin.
            Params mtopParams = JSON.parseObject(params, Params.class);
            LogUtil.d(TAG, "request, mtopParams: " + JSON.toJSONString(mtopParams));

            new H5MTopBusiness(mtopParams, callback).request();

        } catch (Exception e) {
            LogUtil.e(TAG, "request, exception", e);
            e.printStackTrace();

            if (callback != null){
                WVResult result = new WVResult("HY_FAILED");
                // Reports the wrapped cause's message when there is one, otherwise the exception's
                // own message.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                result.addData(RET_MESSAGE,cause.getMessage());
                callback.error(result);
            }
        }
    }

    /**
     * 发起mtop请求的参数
     */
    private static class Params{
        /**
         * Flags are strings and are enabled only when equal to ENABLE ("1"); "0", any other text
         * or a missing value counts as off, because each check calls ENABLE.equals.
         */
        public static final String ENABLE = "1";
        public static final String DISABLE = "0";
        public static final String AutoLoginAndManualLogin = "AutoLoginAndManualLogin";
        public static final String AutoLoginOnly = "AutoLoginOnly";

        public String api;                  // api的name
        public String v;                    // api的version
        public String ecode = "0";  // 是否需要ECode
        public String isHttps = "0"; // 是否需要Https
        public String isSec = "0";      // 是否需要sec
        public String post = "0";       // 是否需要POST
        public int timer = -1;          // 超时时间
        public HashMap<String, Object> param;   // 云参数

        /**
         * Only the exact value AutoLoginAndManualLogin turns on login and the session flag;
         * AutoLoginOnly or any other value turns both off.
         */
        public String sessionOption = "AutoLoginAndManualLogin";
        public Object ext_headers;
        public String projectIsolationEnvTag;
    }

    /**
     * H5的Mtop调用监听器
     */

    private static class H5BusinessListener extends BaseBusinessListener {
        /**
         * Page callback for the converted response; when it is null, results are only logged.
         */
        private WVCallBackContext mCallback;

        private H5BusinessListener(Context context, WVCallBackContext callback) {
            super(context);
            mCallback = callback;
        }

        /**
         * The three failure callbacks all go through invokeCallbackError, so the page gets the
         * same HY_FAILED shape for business, system and network failures.
         */
        @Override
        public void onError(final MtopResponse mtopResponse, Object obj, int reqType) {
            LogUtil.e(TAG, "onError, mtopResponse: " + mtopResponse.toString());
            invokeCallbackError(mtopResponse);
        }

        @Override
        public void onSystemError(final MtopResponse mtopResponse, Object obj, int reqType) {
            LogUtil.e(TAG, "onSystemError, mtopResponse: " + mtopResponse.toString());
            invokeCallbackError(mtopResponse);
        }

        @Override
        public void onSuccess(final MtopResponse mtopResponse, BaseOutDo baseOutDo, Object obj, int reqType) {
            LogUtil.i(TAG, "onSuccess, mtopResponse: " + mtopResponse.toString());
            invokeCallbackSuccess(mtopResponse);
        }

        @Override
        public void onNoNetWorkError(final MtopResponse mtopResponse, Object obj, int reqType) {
            LogUtil.e(TAG, "onNoNetWorkError, mtopResponse: " + mtopResponse.toString());
            invokeCallbackError(mtopResponse);
        }

        private void invokeCallbackSuccess(MtopResponse mtopResponse){
            // The timer is stopped before the null check, so it stops even when there is no page
            // callback.
            BenchmarkUtil.stop("H5Mtop request");

            LogUtil.i(TAG, "invokeCallbackSuccess");

            if (mCallback != null) {
                WVResult result = new WVResult("HY_SUCCESS");
                // The response's data object, when present, becomes the result body, and the
                // return code and message are then added to it.
                if (mtopResponse.getDataJsonObject() != null){
                    result.setData(mtopResponse.getDataJsonObject());
                }
                result.addData(RET_CODE,mtopResponse.getRetCode());
                result.addData(RET_MESSAGE,mtopResponse.getRetMsg());
                LogUtil.i(TAG, "invokeCallbackSuccess, result: " + JSON.toJSONString(result));
                mCallback.success(result);
            }
        }

        private void invokeCallbackError(MtopResponse mtopResponse){
            BenchmarkUtil.stop("H5Mtop request");

            String errorCode = mtopResponse.getRetCode();
            String errorMsg = mtopResponse.getRetMsg();
            LogUtil.e(TAG, "invokeCallbackError, errorCode: "+ mtopResponse.getRetCode() +", errorMsg: " + mtopResponse.getRetMsg());
            if (mCallback != null) {
                WVResult result = new WVResult("HY_FAILED");
                if (mtopResponse.getDataJsonObject() != null){
                    result.setData(mtopResponse.getDataJsonObject());
                }
                result.addData(RET_CODE,errorCode);
                result.addData(RET_MESSAGE,errorMsg);
                LogUtil.e(TAG, "invokeCallbackError, result: " + JSON.toJSONString(result));
                mCallback.error(result);
            }
        }
    }

    /**
     * H5的Mtop请求定制
     */

    private static class H5MTopBusiness extends BaseMTopBusiness {
        private Params mParams;

        private H5MTopBusiness(Params params, WVCallBackContext callback) {
            // Login is on only for sessionOption AutoLoginAndManualLogin, sec only when isSec is
            // "1", and the method is POST only when post is "1". For example, post "0" and isSec
            // "1" give a GET request with sec on. The listener gets the application context from
            // GlobalHolder.
            super(
                    Params.AutoLoginAndManualLogin
                            .equals(params.sessionOption), // 是否需要登录
                    false,
                    Params.ENABLE.equals(params.isSec), // 是否需要sec
                    Params.ENABLE.equals(params.post)? MethodEnum.POST : MethodEnum.GET,   // 请求类型: POST or GET
                    new H5BusinessListener(GlobalHolder.getApplication(),callback)
            );
            mParams = params;
        }

        private void request(){

            MtopRequest request = new MtopRequest();
            request.setApiName(mParams.api);
            request.setVersion(mParams.v);
            request.setNeedEcode(Params.ENABLE.equals(mParams.ecode)); // 是否需要ecode
            request.setNeedSession(Params.AutoLoginAndManualLogin.equals(mParams.sessionOption));

            request.setData(JSON.toJSONString(mParams.param));

            LogUtil.d(TAG, "request: " + JSON.toJSONString(request));

            // Started after the request is built, and stopped by whichever listener callback
            // fires.
            BenchmarkUtil.start("H5Mtop request");

            // An empty or missing tag sends the plain request; otherwise the tag is passed as the
            // third argument, with null as the second.
            if(TextUtils.isEmpty(mParams.projectIsolationEnvTag)){
                startRequest(request);
            }else{
                startRequest(request,null,mParams.projectIsolationEnvTag);
            }
        }
    }
}
