/*
 * Stand-in for AnyNetwork's response: whether the request reached the server with a success
 * status, and the body.
 */
package com.alibaba.android.anynetwork.core;

public class ANResponse {

    private final boolean mNetworkIsSuccess;
    private final int mStatusCode;
    private final byte[] mBody;

    public ANResponse(boolean networkIsSuccess, int statusCode, byte[] body) {
        mNetworkIsSuccess = networkIsSuccess;
        mStatusCode = statusCode;
        mBody = body;
    }

    public boolean getNetworkIsSuccess() {
        return mNetworkIsSuccess;
    }

    public int getNetworkStatusCode() {
        return mStatusCode;
    }

    public byte[] getNetworkResponseByteBody() {
        return mBody;
    }
}
