/*
 * Adapts RemoteBusiness callbacks to four abstract handlers that take the request type as their
 * last argument. A success served from an expired cache is passed on only if the previous reply
 * was not also an expired-cache one. A system error is split into session expiry, network failure
 * or another system failure. BaseMTopBusiness sets the bus, and subclasses post on it.
 */
package com.milavan.tmsx.middleware.mtop;

import android.content.Context;
import android.content.Intent;

import com.taobao.tao.remotebusiness.IRemoteBaseListener;

import de.greenrobot.event.EventBus;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public abstract class BaseRemoteBusinessListener implements IRemoteBaseListener {

    protected EventBus mEventBus;

    protected Context mContext;
    /**
     * Set after an expired-cache reply and cleared by any fresh one.
     */
    private boolean isExpireCache;

    public BaseRemoteBusinessListener(Context context) {
        this.mContext = context;
    }

    public void setEventBus(EventBus eventBus) {
        this.mEventBus = eventBus;
    }

    @Override
    public void onSuccess(int id, MtopResponse response, BaseOutDo baseOutDo, Object resp) {
        // Example: replies expired, expired, fresh, expired deliver the first, third and fourth;
        // the second is dropped because the flag is already set.
        if (response.getSource().equals(MtopResponse.ResponseSource.EXPIRED_CACHE)) {
            if (!isExpireCache) {
                onSuccess(response, baseOutDo, resp, id);
            }
            isExpireCache = true;
        } else {
            isExpireCache = false;
            onSuccess(response, baseOutDo, resp, id);
        }

    }

    @Override
    public void onError(int id, MtopResponse response, Object resp) {
        onError(response, resp, id);
    }

    @Override
    public void onSystemError(int id, MtopResponse response, Object resp) {

        // An invalid session is only broadcast as ACTION_SESSION_EXPIRED and reaches none of the
        // abstract handlers; with a null context nothing happens.
        if (response.isSessionInvalid()) {
            Intent intent = new Intent();
            intent.setAction(MtopConstant.ACTION_SESSION_EXPIRED);
            if (mContext != null) {
                mContext.sendBroadcast(intent);
            }
        } else if (response.isNetworkError()) {
            onNoNetWorkError(response, resp, id);
        } else {
            onSystemError(response, resp, id);
        }

    }

    public abstract void onSuccess(MtopResponse response, BaseOutDo baseOutDo, Object resp, int requestType);

    public abstract void onError(MtopResponse response, Object resp, int requestType);

    public abstract void onNoNetWorkError(MtopResponse response, Object resp, int requestType);

    public abstract void onSystemError(MtopResponse response, Object resp, int requestType);
}
