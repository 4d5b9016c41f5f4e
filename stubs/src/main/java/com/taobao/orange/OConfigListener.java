/*
 * Stand-in for Orange's listener of a namespace's config.
 */
package com.taobao.orange;

import java.util.Map;

public interface OConfigListener {

    void onConfigUpdate(String namespace, Map<String, String> args);
}
