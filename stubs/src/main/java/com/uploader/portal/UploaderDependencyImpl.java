/*
 * Stand-in for the uploader SDK's dependency bundle (context, environment, log, statistics);
 * the stand-in uploader ignores it.
 */
package com.uploader.portal;

import android.content.Context;

public class UploaderDependencyImpl {

    public UploaderDependencyImpl(Context context, UploaderEnvironmentImpl2 environment,
                                  UploaderLogImpl log, Object statistics) {
    }
}
