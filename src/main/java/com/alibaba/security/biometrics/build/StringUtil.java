/*
 * Treats null and zero-length strings alike as empty.
 */
package com.alibaba.security.biometrics.build;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
