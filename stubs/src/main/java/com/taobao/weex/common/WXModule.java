// Stand-in for the Weex SDK (a renderer, not rebuilt here): base of the native modules; the
// instance that created a module sets mWXSDKInstance.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
