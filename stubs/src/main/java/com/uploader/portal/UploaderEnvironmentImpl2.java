/*
 * Stand-in for the uploader SDK's environment (0 online, 1 pre-release, 2 daily); the stand-in
 * uploader ignores it.
 */
package com.uploader.portal;

import android.content.Context;

public class UploaderEnvironmentImpl2 {

    public UploaderEnvironmentImpl2(Context context) {
    }

    public void setEnvironment(int environment) {
    }
}
