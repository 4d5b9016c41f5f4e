/*
 * Lets scripts subscribe to hardware key presses on the hosting page. Each register call builds a
 * WXKeyListen from an action and key code, attaches the script callback and hands it to the
 * WeexContainerActivity, which keeps the listeners and dispatches events. When the instance's
 * context is any other kind of Context, every call here does nothing. Unregistering builds a fresh
 * WXKeyListen with the same action and code and leaves matching to the activity.
 */
package com.milavan.android.dynamic.weex.module;

import android.view.KeyEvent;

import com.milavan.android.dynamic.weex.activity.WeexContainerActivity;
import com.milavan.android.dynamic.weex.model.WXKeyListen;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXKeyboardListener extends WXModule {
    private static final String TAG = "WXKeyboardListener";

    @JSMethod
    public void registerKeyUp(int keyCode, JSCallback jsCallback) {
        // Fixes the action to ACTION_UP, so the callback is tied to key releases for this key
        // code.
        register(new WXKeyListen(KeyEvent.ACTION_UP, keyCode), jsCallback);
    }

    @JSMethod
    public void unRegisterKeyUp(int keyCode) {
        // Sends a new object without a callback; whether it removes the earlier listener depends
        // on how unRegisterKeyListen compares entries.
        unRegister(new WXKeyListen(KeyEvent.ACTION_UP, keyCode));
    }

    @JSMethod
    public void registerKeyDown(int keyCode, JSCallback jsCallback) {
        // Fixes the action to ACTION_DOWN, so presses and releases of one key are registered
        // separately.
        register(new WXKeyListen(KeyEvent.ACTION_DOWN, keyCode), jsCallback);
    }

    @JSMethod
    public void unRegisterKeyDown(int keyCode) {
        unRegister(new WXKeyListen(KeyEvent.ACTION_DOWN, keyCode));
    }

    @JSMethod
    public void register(WXKeyListen listen, JSCallback jsCallback) {
        // Silently ignored when the page is not hosted in WeexContainerActivity; the script gets
        // no error.
        if (mWXSDKInstance.getContext() instanceof WeexContainerActivity) {
            // Callback is attached before the listener is handed over, so the activity never holds
            // a listener without one.
            listen.jsCallback = jsCallback;
            ((WeexContainerActivity) mWXSDKInstance.getContext()).registerKeyListen(listen);
        }
    }

    @JSMethod
    public void unRegister(WXKeyListen listen) {
        if (mWXSDKInstance.getContext() instanceof WeexContainerActivity) {
            ((WeexContainerActivity) mWXSDKInstance.getContext()).unRegisterKeyListen(listen);
        }
    }

    @JSMethod
    public void unRegisterAll() {
        // Empties the activity's key listener map directly, removing listeners registered for both
        // actions at once.
        if (mWXSDKInstance.getContext() instanceof WeexContainerActivity) {
            ((WeexContainerActivity) mWXSDKInstance.getContext()).getKeyListenMap().clear();
        }
    }
}
