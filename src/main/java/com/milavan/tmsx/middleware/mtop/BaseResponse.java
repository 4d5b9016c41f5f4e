package com.milavan.tmsx.middleware.mtop;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * Output of an mtop request: the gateway's answer parsed into this class (its "data" into T),
 * completed by BaseBusinessListener with the status fields and the request type.
 */
public class BaseResponse<T> extends BaseOutDo {

    private String api;
    private String[] ret;
    private String retCode;
    private String retMsg;
    private int requestType;
    private T data;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String[] getRet() {
        return ret;
    }

    public void setRet(String[] ret) {
        this.ret = ret;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    @Override
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
