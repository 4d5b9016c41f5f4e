/*
 * Stand-in for UT's real-time debug switch: it keeps the debug settings.
 */
package com.ut.mini.internal;

import java.util.HashMap;
import java.util.Map;

public class UTTeamWork {

    private static final UTTeamWork sInstance = new UTTeamWork();

    private Map<String, String> mRealTimeDebug;

    public static UTTeamWork getInstance() {
        return sInstance;
    }

    public void turnOnRealTimeDebug(Map<String, String> params) {
        mRealTimeDebug = params == null ? null : new HashMap<>(params);
    }
}
