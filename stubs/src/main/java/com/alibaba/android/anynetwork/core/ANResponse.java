/*
 * Stand-in for AnyNetwork's response: whether the request reached the server with a success
 * status, and the body.
 */
package com.alibaba.android.anynetwork.core;

public class ANResponse {

    private final boolean mNetworkIsSuccess;
    private final byte[] mBody;

    public ANResponse(boolean networkIsSuccess, byte[] body) {
        mNetworkIsSuccess = networkIsSuccess;
        mBody = body;
    }

    public boolean getNetworkIsSuccess() {
        return mNetworkIsSuccess;
    }

    public byte[] getNetworkResponseByteBody() {
        return mBody;
    }
}
