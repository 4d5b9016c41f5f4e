/*
 * Shared Intent extra key that H5ContainerActivity reads to get its page address.
 */
package com.milavan.android.dynamic.h5;

public class H5Constant {
    /** H5容器的地址 */
    public static final String KEY_H5_URL = "key_h5_url";
}
