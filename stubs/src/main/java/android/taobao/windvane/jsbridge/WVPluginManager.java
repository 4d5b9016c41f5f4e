/*
 * Stand-in for WindVane's plugin registry (Alibaba's hybrid H5 container): plugin classes by the
 * names the pages call.
 */
package android.taobao.windvane.jsbridge;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVPluginManager {

    private static final Map<String, Class<? extends WVApiPlugin>> sPlugins = new ConcurrentHashMap<>();

    public static void registerPlugin(String name, Class<? extends WVApiPlugin> pluginClass) {
        sPlugins.put(name, pluginClass);
    }

    /** A new plugin of the name for the context, or null when none is registered. */
    public static WVApiPlugin createPlugin(String name, Context context) {
        Class<? extends WVApiPlugin> pluginClass = sPlugins.get(name);
        if (pluginClass == null) {
            return null;
        }
        try {
            WVApiPlugin plugin = pluginClass.newInstance();
            plugin.initialize(context);
            return plugin;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create plugin " + name, e);
        }
    }
}
