/*
 * Holds one list field, android, carrying AppConfigItem entries, with a getter and setter for
 * bean-style filling.
 */
package com.milavan.android.dynamic.data;

import java.util.List;

public class AppConfig {
    private List<AppConfigItem> android;

    public List<AppConfigItem> getAndroid() {
        return android;
    }

    public void setAndroid(List<AppConfigItem> android) {
        this.android = android;
    }
}
