// Stand-in for the Weex SDK (a renderer, not rebuilt here): a registration failure.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
