/*
 * Stand-in for the sign-in SDK's result callback (CnLogoutCallback).
 */
package com.milavan.cnloginsdk.network.callback;

public interface CnLogoutCallback<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String errorMessage);
}
