/*
 * Pairs a key action and key code with the script callback to run for them; the no-argument
 * constructor leaves both numbers at -1.
 */
package com.milavan.android.dynamic.weex.model;

import com.taobao.weex.bridge.JSCallback;

public class WXKeyListen {
    public int action = -1;
    public int keyCode = -1;

    public JSCallback jsCallback;

    public WXKeyListen() {

    }

    public WXKeyListen(int action, int keyCode) {
        this.action = action;
        this.keyCode = keyCode;
    }
}
