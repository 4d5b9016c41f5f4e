/*
 * Turns MTOP callbacks into objects posted on the EventBus that BaseMTopBusiness hands to its
 * listener. Business, system and no-network failures copy the api, ret, code and message from the
 * response into one ErrorEvent, tag it with an error type and the request type, and post it. A
 * success posts the decoded BaseOutDo, first copying the same response metadata into it when it is
 * a BaseResponse. setEventBus must have run before any callback, since every handler posts to
 * mEventBus.
 */
package com.milavan.tmsx.middleware.mtop;

import android.content.Context;

import com.milavan.tmsx.middleware.mtop.event.ErrorEvent;
import com.milavan.tmsx.middleware.utils.LogUtil;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public class BaseBusinessListener extends BaseRemoteBusinessListener{
    private static final String TAG = "BaseBusinessListener";

    /**
     * A single ErrorEvent is refilled and posted on every failure, so subscribers receive the same
     * object each time.
     */
    private ErrorEvent event = new ErrorEvent();

    public BaseBusinessListener(Context context) {
        super(context);
    }

    @Override
    public void onError(MtopResponse response, Object resp, int requestType) {
        LogUtil.e(TAG, "onError");
        event.setApi(response.getApi());
        event.setRet(response.getRet());
        event.setErrorType(MtopConstant.MTOP_BIZ_ERROR);
        event.setRetCode(response.getRetCode());
        event.setRetMsg(response.getRetMsg());
        event.setRequestType(requestType);
        event.setIsNetworkError(false);
        mEventBus.post(event);
    }

    @Override
    public void onSystemError(MtopResponse response, Object resp, int requestType) {
        LogUtil.e(TAG, "onSystemError");
        event.setApi(response.getApi());
        event.setRet(response.getRet());
        event.setRetCode(response.getRetCode());
        event.setRetMsg(response.getRetMsg());
        event.setErrorType(MtopConstant.MTOP_SYSTEM_ERROR);
        event.setRequestType(requestType);
        event.setIsNetworkError(false);
        mEventBus.post(event);
    }

    @Override
    public void onSuccess(MtopResponse response, BaseOutDo baseOutDo, Object resp, int requestType) {
        LogUtil.i(TAG, "onSuccess");

        // Results that are not a BaseResponse are posted unchanged.
        if (baseOutDo instanceof BaseResponse) {

            BaseResponse out = (BaseResponse)baseOutDo;
            out.setApi(response.getApi());
            out.setRet(response.getRet());
            out.setRetCode(response.getRetCode());
            out.setRetMsg(response.getRetMsg());
            out.setRequestType(requestType);

            // The request type is also copied into the payload when it is a BaseResponseData, so a
            // subscriber holding only the data can tell which request it answers.
            Object outData = out.getData();

            /**
             * 回填请求类型到返回数据
             */
            if ( outData != null && (outData instanceof BaseResponseData) ) {
                ((BaseResponseData)outData).setRequestType(out.getRequestType());
            }
        }
        mEventBus.post(baseOutDo);
    }

    @Override
    public void onNoNetWorkError(MtopResponse response, Object resp, int requestType) {
        LogUtil.e(TAG, "onNoNetWorkError");
        event.setApi(response.getApi());
        event.setRet(response.getRet());
        event.setRetCode(response.getRetCode());
        event.setRetMsg(response.getRetMsg());
        event.setErrorType(MtopConstant.NETWORK_UNAVAILABLE);
        event.setRequestType(requestType);
        // isNetworkError is true only on this path; the business-error and system-error paths set
        // it to false.
        event.setIsNetworkError(true);
        mEventBus.post(event);
    }
}
