/*
 * Stand-in for the update library's check callback.
 */
package com.alibaba.android.update;

import android.content.Context;

public interface IUpdateCallback {

    void onPreExecute(Context context);

    void execute(Context context, Object o);

    void onPostExecute(Context context, Object response);
}
