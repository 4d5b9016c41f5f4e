/*
 * Stand-in for the uploader SDK's environment (0 online, 1 pre-release, 2 daily).
 */
package com.uploader.portal;

import android.content.Context;

public class UploaderEnvironmentImpl2 {

    private final Context mContext;
    private int mEnvironment;

    public UploaderEnvironmentImpl2(Context context) {
        mContext = context;
    }

    public void setEnvironment(int environment) {
        mEnvironment = environment;
    }
}
