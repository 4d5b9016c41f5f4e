/*
 * Stand-in for the update library's helpers.
 */
package com.alibaba.android.update;

public class UpdateManager {

    /**
     * The last path segment of a download URL, without query.
     */
    public static String getFileNameByString(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
