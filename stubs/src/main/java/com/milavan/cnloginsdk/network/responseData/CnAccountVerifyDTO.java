/*
 * Stand-in for the sign-in SDK's account verification state.
 */
package com.milavan.cnloginsdk.network.responseData;

public class CnAccountVerifyDTO {

    private boolean alipayVerify;

    public boolean isAlipayVerify() {
        return alipayVerify;
    }

    public void setAlipayVerify(boolean alipayVerify) {
        this.alipayVerify = alipayVerify;
    }
}
