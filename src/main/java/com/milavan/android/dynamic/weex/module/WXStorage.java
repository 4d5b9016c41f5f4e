/*
 * Key–value storage for the script, backed by SharedPreUtil. Each method rejects an empty key with
 * success false and code "-1" before touching storage. setItem also rejects an empty value.
 * getItem reports a found value with code "0" and the value as data, and a missing one with code
 * "-1".
 */
package com.milavan.android.dynamic.weex.module;

import android.text.TextUtils;

import com.milavan.android.dynamic.utils.SharedPreUtil;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 本地数据存储
 */
public class WXStorage extends WXModule {
    private static final String TAG = "WXStorage";

    @JSMethod
    public void setItem(String key, String value, JSCallback callback) {
        LogUtil.d(TAG, "setItem, key: " + key + ", value: " + value);
        // Because empty values are rejected, "" is never stored, which matches getItem treating an
        // empty value as missing.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            if (callback != null) {
                callback.invoke(new WXResponse(false, "-1", "key和value不允许为空"));
            }
            return;
        }
        SharedPreUtil.getInstance().saveStorage(key, value);
        if (callback != null) {
            callback.invoke(new WXResponse(true));
        }
    }

    @JSMethod
    public void getItem(String key, JSCallback callback) {
        LogUtil.d(TAG, "getItem, key: " + key);
        // With no callback, a read result has nowhere to go, so storage is not read at all.
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            callback.invoke(new WXResponse(false, "-1", "key不允许为空"));
            return;
        }
        String value = SharedPreUtil.getInstance().getStringStorage(key);
        // A missing key and an empty stored value give the same answer: success false, code "-1",
        // "data does not exist".
        boolean success = !TextUtils.isEmpty(value);
        WXResponse wxResponse = new WXResponse(success);
        if (success) {
            wxResponse.setCode("0");
            wxResponse.setMessage("读取成功");
            wxResponse.setData(value);
        } else {
            wxResponse.setCode("-1");
            wxResponse.setMessage("数据不存在");
        }
        callback.invoke(wxResponse);
    }

    @JSMethod
    public void removeItem(String key, JSCallback callback) {
        LogUtil.d(TAG, "removeItem, key: " + key);
        if (TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.invoke(new WXResponse(false, "-1", "key不允许为空"));
            }
            return;
        }
        SharedPreUtil.getInstance().removeStorage(key);
        if (callback != null) {
            callback.invoke(new WXResponse(true));
        }
    }

}
