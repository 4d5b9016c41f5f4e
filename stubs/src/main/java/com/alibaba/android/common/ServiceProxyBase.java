/*
 * Stand-in for the update library's service proxy: it creates a named service once through
 * createServiceDelegate and asks its parent for names it does not serve.
 */
package com.alibaba.android.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class ServiceProxyBase {

    private final ServiceProxyBase mParent;
    private final Map<String, Object> mServices = new HashMap<>();

    public ServiceProxyBase(ServiceProxyBase parent) {
        mParent = parent;
    }

    /** The stand-in's services need no context. */
    public void setApplicationContext(Context context) {
    }

    public synchronized Object getService(String name) {
        Object service = mServices.get(name);
        if (service == null) {
            service = createServiceDelegate(name);
            if (service != null) {
                mServices.put(name, service);
            } else if (mParent != null) {
                service = mParent.getService(name);
            }
        }
        return service;
    }

    protected abstract Object createServiceDelegate(String name);
}
