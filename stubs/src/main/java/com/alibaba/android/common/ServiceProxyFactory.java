/*
 * Stand-in for the update library's proxy registry: the last registered proxy serves.
 */
package com.alibaba.android.common;

public class ServiceProxyFactory {

    private static ServiceProxyBase sProxy;

    public static synchronized void registerProxy(ServiceProxyBase proxy) {
        sProxy = proxy;
    }

    public static synchronized ServiceProxyBase getProxy() {
        return sProxy;
    }
}
