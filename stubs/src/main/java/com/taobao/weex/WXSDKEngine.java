// Stand-in for the Weex SDK (a renderer, not rebuilt here): the engine keeps the modules and
// components registered by name and the APM generator given at start-up.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.performance.IApmGenerator;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();
    private static volatile Application sApplication;
    private static volatile IApmGenerator sApmGenerator;

    public static void initialize(Application application, InitConfig config) {
        sApmGenerator = config == null ? null : config.apmGenerater;
        sApplication = application;
    }

    public static boolean isInitialized() {
        return sApplication != null;
    }

    /** Options the pages read from their environment, such as the app's name and group. */
    public static void addCustomOptions(String key, String value) {
        // the stand-in's pages read no such options
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(moduleName) || moduleClass == null) {
            throw new WXException("registerModule: invalid module " + moduleName);
        }
        sModules.put(moduleName, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (TextUtils.isEmpty(type) || clazz == null) {
            throw new WXException("registerComponent: invalid component " + type);
        }
        sComponents.put(type, clazz);
        return true;
    }

    static Class<? extends WXModule> getModuleClass(String name) {
        return sModules.get(name);
    }

    static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    static IApmGenerator getApmGenerator() {
        return sApmGenerator;
    }
}
