/*
 * Stand-in for AliHa's adapter (Alibaba's crash and remote-log SDK), not served by any registry.
 * It holds the TLog service, which writes to android.util.Log, and ignores its start-up settings
 * (user nick, config, plugins).
 */
package com.alibaba.ha.adapter;

import com.alibaba.ha.adapter.service.tlog.TLogService;

public class AliHaAdapter {

    private static final AliHaAdapter INSTANCE = new AliHaAdapter();

    public final TLogService tLogService = new TLogService();

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public void updateUserNick(String userNick) {
    }

    public void startWithPlugin(AliHaConfig config, Plugin plugin) {
    }

    public void openDebug(boolean debug) {
        tLogService.OpenDebug(debug);
    }
}
