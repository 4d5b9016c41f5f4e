/*
 * Stand-in for WindVane's built-in JS APIs (Alibaba's hybrid H5 container). The stand-in has no
 * built-in plugins; setup only marks the bridge as ready. The app's own plugins are registered
 * through WVPluginManager.
 */
package android.taobao.windvane.jsbridge.api;

public class WVAPI {
    private static boolean sSetup;

    public static void setup() {
        sSetup = true;
    }
}
