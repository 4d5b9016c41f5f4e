/*
 * Stand-in for WindVane's built-in JS APIs (Alibaba's hybrid H5 container). The stand-in has no
 * built-in plugins, so setup does nothing. The app's own plugins are registered through
 * WVPluginManager.
 */
package android.taobao.windvane.jsbridge.api;

public class WVAPI {

    public static void setup() {
    }
}
