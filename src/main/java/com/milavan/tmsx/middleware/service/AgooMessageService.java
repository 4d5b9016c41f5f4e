/*
 * Receives Agoo push callbacks as a TaobaoBaseIntentService subclass. It logs each lifecycle event
 * and forwards non-empty message bodies to the single registered listener. The listener is held
 * statically, so it must be registered in the same process before messages arrive; until then,
 * messages are only logged.
 */
package com.milavan.tmsx.middleware.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.agoo.TaobaoBaseIntentService;

public class AgooMessageService extends TaobaoBaseIntentService {

    private static final String TAG = "AgooMessageService";

    /**
     * One static slot shared by every instance; registerListener overwrites it, and passing null
     * stops forwarding.
     */
    private static AgooMsgListener mListener;

    public interface AgooMsgListener {

        void onRecvAgooMsg(String msg);
    }

    public static void registerListener(AgooMsgListener listener) {
        mListener = listener;
    }

    @Override
    protected void onError(Context context, String errorId) {
        LogUtil.i(TAG, "onError: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // The id extra is only logged, and only the body decides whether anything is forwarded.
        String messageId = intent.getStringExtra("id");
        String message = intent.getStringExtra("body");
        LogUtil.i(TAG, "onMessage pid: " + android.os.Process.myPid());
        LogUtil.i(TAG, "onMessage messageId: " + messageId + "， message: " + message);
        // A null or empty body, or a missing listener, drops the message after logging.
        if (!TextUtils.isEmpty(message) && mListener != null) {
            mListener.onRecvAgooMsg(message);
        }
    }

    @Override
    protected void onRegistered(Context context, String agooToken) {
        LogUtil.i(TAG, "onRegistered()" + "[current-thread-name:" + Thread.currentThread().getName() + "]" + "[" + agooToken
                + "]");
    }

    @Override
    protected void onUnregistered(Context context, String agooToken) {
        LogUtil.i(TAG, "onUnregistered()" + "[current-thread-name:" + Thread.currentThread().getName() + "]" + "[" + agooToken
                + "]");
    }
}
