// Stand-in for the Weex SDK (a renderer, not rebuilt here): a script callback handed to a module.
package com.taobao.weex.bridge;

public interface JSCallback {

    /** Answers the script once; the callback is spent afterwards. */
    void invoke(Object data);

    /** Answers the script and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
