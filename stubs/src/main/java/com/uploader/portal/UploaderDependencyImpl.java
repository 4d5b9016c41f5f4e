/*
 * Stand-in for the uploader SDK's dependency bundle (context, environment, log, statistics).
 */
package com.uploader.portal;

import android.content.Context;

public class UploaderDependencyImpl {

    private final Context mContext;
    private final UploaderEnvironmentImpl2 mEnvironment;
    private final UploaderLogImpl mLog;
    private final Object mStatistics;

    public UploaderDependencyImpl(Context context, UploaderEnvironmentImpl2 environment,
                                  UploaderLogImpl log, Object statistics) {
        mContext = context;
        mEnvironment = environment;
        mLog = log;
        mStatistics = statistics;
    }
}
