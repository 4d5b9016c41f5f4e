package com.milavan.android.dynamic.component.page;

import android.app.Activity;

/**
 * 页面栈中的一页: the key it was added under and its activity.
 */
public class PageBean {

    private final String key;
    private final Activity activity;

    public PageBean(String key, Activity activity) {
        this.key = key;
        this.activity = activity;
    }

    public String getKey() {
        return key;
    }

    public Activity getActivity() {
        return activity;
    }
}
