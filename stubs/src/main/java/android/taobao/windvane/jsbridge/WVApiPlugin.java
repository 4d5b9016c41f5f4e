/*
 * Stand-in for WindVane's JS bridge plugin (Alibaba's hybrid H5 container). The bridge creates
 * one instance per registered name and web view and hands it each call from the page.
 */
package android.taobao.windvane.jsbridge;

import android.content.Context;

public abstract class WVApiPlugin {

    /** The context of the web view, the activity that shows the page. */
    protected Context mContext;

    public void initialize(Context context) {
        mContext = context;
    }

    /** Returns false when the action is not one of this plugin's. */
    protected abstract boolean execute(String action, String params, WVCallBackContext callback);
}
