package com.milavan.tmsx.middleware.mtop;

/**
 * Base of the "data" of a BaseResponse; it learns which request it answers.
 */
public class BaseResponseData {

    private int requestType;

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
}
