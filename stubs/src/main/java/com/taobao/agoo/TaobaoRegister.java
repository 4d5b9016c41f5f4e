/*
 * Stand-in for Agoo's registration entry. Plain stand-in: registration gives a device token
 * (kept per install) and reports success on the main thread, as the real service answers later.
 */
package com.taobao.agoo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.taobao.accs.AccsException;

import java.util.UUID;

public class TaobaoRegister {

    public static void register(Context context, String tag, String appKey, String appSecret,
                                String ttid, final IRegister callback) throws AccsException {
        if (context == null || appKey == null || appKey.isEmpty()) {
            throw new AccsException("params error");
        }
        SharedPreferences sp = context.getSharedPreferences("agoo_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sp.edit().putString("device_token", token).apply();
        }
        final String deviceToken = token;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(deviceToken);
                }
            });
        }
    }

    public static void setAgooMsgReceiveService(String serviceClassName) {
        // the stand-in delivers no messages, so it needs no receiving service
    }
}
