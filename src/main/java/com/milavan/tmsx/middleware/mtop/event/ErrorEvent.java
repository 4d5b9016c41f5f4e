/*
 * Holds the details of one failed request as plain fields with a getter and a setter each; nothing
 * is checked or derived, so subscribers read exactly what the poster set, and any field left unset
 * stays null, 0 or false.
 */
package com.milavan.tmsx.middleware.mtop.event;

/**
 * A failed mtop request as posted on a business's EventBus by BaseBusinessListener: errorType is
 * MtopConstant.MTOP_BIZ_ERROR / MTOP_SYSTEM_ERROR, or NETWORK_UNAVAILABLE for no network.
 */
public class ErrorEvent {

    private String api;
    private String[] ret;
    private int errorType;
    private String retCode;
    private String retMsg;
    private int requestType;
    /**
     * Kept apart from errorType; neither is set from the other here, so the two are read
     * separately.
     */
    private boolean isNetworkError;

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

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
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

    /**
     * Named with the get prefix so that it pairs with setIsNetworkError.
     */
    public boolean getIsNetworkError() {
        return isNetworkError;
    }

    public void setIsNetworkError(boolean isNetworkError) {
        this.isNetworkError = isNetworkError;
    }
}
