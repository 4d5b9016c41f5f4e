/*
 * Stand-in for UT's real-time debug switch. Plain stand-in: hits are not uploaded, so the debug
 * settings are not kept.
 */
package com.ut.mini.internal;

import java.util.Map;

public class UTTeamWork {

    private static final UTTeamWork sInstance = new UTTeamWork();

    public static UTTeamWork getInstance() {
        return sInstance;
    }

    public void turnOnRealTimeDebug(Map<String, String> params) {
        // the stand-in needs no such setting
    }
}
