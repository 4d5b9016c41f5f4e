/*
 * Stand-in for the Alipay scan service's error report, handed to BQCScanCallback.onError.
 */
package com.alipay.mobile.bqcscanservice;

public class BQCScanError {

    public final String msg;

    public BQCScanError(String msg) {
        this.msg = msg;
    }
}
