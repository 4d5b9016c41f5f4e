/*
 * Stand-in for the sign-in SDK's result callback (CnLoginCallback).
 */
package com.milavan.cnloginsdk.network.callback;

public interface CnLoginCallback<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String errorMessage);
}
