/*
 * Checks that the application's start-up under Robolectric wires up its singletons: the app
 * instance, the middleware's app, the Weex engine, the WindVane RouterPlugin, the DataModule
 * module and the router with its default main version. The second test sets the debuggable flag,
 * debug mode and debug IP, then runs onCreate again to check the main bundle's host. tearDown
 * resets the static debug flag and BackPageHelper.sCanBack, because static state outlives a single
 * test.
 */
package com.milavan.lantun.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.milavan.android.dynamic.RouterManager;
import com.milavan.lantun.android.module.homepage.BackPageHelper;
import com.milavan.lantun.android.tools.WeexDebugTool;
import com.milavan.tmsx.middleware.AliMiddleWare;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanTunApplicationTest {

    @After
    public void tearDown() {
        WeexDebugTool.setDebugModeOfMain(false);
        // The first test sets sCanBack to false through DataModule, so it is put back here.
        BackPageHelper.sCanBack = true;
    }

    @Test
    public void startUpInitialisesMiddlewareContainersModulesAndRouter() {
        LanTunApplication app = (LanTunApplication) RuntimeEnvironment.getApplication();
        assertSame(app, LanTunApplication.getInstance());
        assertSame(app, AliMiddleWare.getApp());
        assertEquals(app.getString(R.string.biz_code_main), LanTunApplication.BIZ_CODE_MAIN);
        assertTrue(WXSDKEngine.isInitialized());
        assertNotNull(WVPluginManager.createPlugin("RouterPlugin", app));

        // DataModule is registered by its name: a page can call it
        new WXSDKInstance(app).callModuleMethod("DataModule", "saveCanBack", "[false]");
        assertFalse(BackPageHelper.sCanBack);

        // the router knows the main business with its default version and ends its start-up
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RouterManager.getInstance().isInit());
        assertEquals("1.1.9", RouterManager.getInstance().getWeexVersion(LanTunApplication.BIZ_CODE_MAIN));
    }

    @Test
    public void debugModeLoadsTheMainBundleFromTheDebugHost() {
        LanTunApplication app = (LanTunApplication) RuntimeEnvironment.getApplication();
        // Debug flag, debug mode and IP are all set before onCreate runs again, since start-up
        // reads them to choose the host.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        WeexDebugTool.setDebugModeOfMain(true);
        WeexDebugTool.setDebugIpOfMain("127.0.0.1");
        app.onCreate();
        // The host is built from the IP with port 8080 and the path /build/.
        assertEquals("http://127.0.0.1:8080/build/",
                RouterManager.getInstance().getWeexUrlHost(LanTunApplication.BIZ_CODE_MAIN));
    }
}
