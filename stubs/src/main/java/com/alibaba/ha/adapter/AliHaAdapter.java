/*
 * Stand-in for AliHa's adapter (Alibaba's crash and remote-log SDK), not served by any registry.
 * It holds the TLog service, which writes to android.util.Log, and remembers its start-up settings.
 */
package com.alibaba.ha.adapter;

import com.alibaba.ha.adapter.service.tlog.TLogService;

import java.util.ArrayList;
import java.util.List;

public class AliHaAdapter {

    private static final AliHaAdapter INSTANCE = new AliHaAdapter();

    public final TLogService tLogService = new TLogService();

    public final List<Plugin> startedPlugins = new ArrayList<>();
    public AliHaConfig config;
    public String userNick;

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public void updateUserNick(String userNick) {
        this.userNick = userNick;
    }

    public void startWithPlugin(AliHaConfig config, Plugin plugin) {
        this.config = config;
        startedPlugins.add(plugin);
    }

    public void openDebug(boolean debug) {
        tLogService.OpenDebug(debug);
    }
}
