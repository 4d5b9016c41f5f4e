/*
 * Holds an API name with its string parameters, and a toString that prints both for reading in
 * logs.
 */
package com.milavan.android.dynamic.weex.model;

import java.util.Map;

public class WXRequest {
    public String api;
    public Map<String, String> data;

    @Override
    public String toString() {
        return "WXRequest{" +
                "api='" + api + '\'' +
                ", data=" + data +
                '}';
    }
}
