/*
 * Throws the exception the caller passes in when a value is null.
 */
package com.milavan.android.dynamic.utils;

public class AssertUtil {

    public static <T extends Exception> void  throwIfNull(Object value ,T exception) throws T {
        if (value == null) {
            throw exception;
        }
    }
}
