/*
 * Generic result envelope handed to script callbacks: a success flag, a string code, a message and
 * an optional payload. Fields are public and each setter returns this, so callers either assign
 * fields directly or chain, as in new WXResponse<Boolean>(true).setData(false). The one-argument
 * constructor fills in the default code and message, while the other two take them explicitly.
 */
package com.milavan.android.dynamic.weex.model;

public class WXResponse<T> {
    public boolean success;
    public String code;
    public String message;
    public T data;

    /**
     * Sets code "0" and message "OK" whatever the flag is, so new WXResponse<>(false) still
     * carries "OK"; data stays null.
     */
    public WXResponse(boolean success) {
        this.success = success;
        this.code = "0";
        this.message = "OK";
    }

    public WXResponse(boolean success, String code, String message) {
        // Delegates with a null payload, so failure replies built this way carry no data.
        this(success, code, message, null);
    }

    public WXResponse(boolean success, String code, String message, T data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public WXResponse<T> setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public WXResponse<T> setCode(String code) {
        this.code = code;
        return this;
    }

    public WXResponse<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    public WXResponse<T> setData(T data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        return "WXResponse{" +
                "success=" + success +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
