/*
 * Stand-in for Agoo's registration callback (Agoo: Alibaba's push service over ACCS).
 */
package com.taobao.agoo;

public interface IRegister {

    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMsg);
}
