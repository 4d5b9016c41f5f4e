/*
 * Looks up a view by id and casts it to the given type.
 */
package com.alibaba.security.biometrics.build;

import android.view.View;

/**
 * Typed view look-up.
 */
public class ViewFinder {

    public static <T extends View> T findView(View parent, int id, Class<T> type) {
        // A missing id gives null; a view of another type throws ClassCastException.
        return type.cast(parent.findViewById(id));
    }
}
