/*
 * Holds two raw version strings, a weex version and a minimum native version, with no parsing or
 * comparison done here.
 */
package com.milavan.android.dynamic.data;

public class AppConfigItem {
    private String weexVersion;
    private String minNativeVersion;

    public String getWeexVersion() {
        return weexVersion;
    }

    public void setWeexVersion(String weexVersion) {
        this.weexVersion = weexVersion;
    }

    public String getMinNativeVersion() {
        return minNativeVersion;
    }

    public void setMinNativeVersion(String minNativeVersion) {
        this.minNativeVersion = minNativeVersion;
    }
}
