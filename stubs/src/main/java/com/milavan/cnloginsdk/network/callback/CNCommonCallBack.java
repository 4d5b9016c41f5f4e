/*
 * Stand-in for the sign-in SDK's result callback (CNCommonCallBack).
 */
package com.milavan.cnloginsdk.network.callback;

public interface CNCommonCallBack<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String errorMessage);
}
