/*
 * Robolectric tests of RouterManager. initialize starts each business on the Weex version from its
 * BizInfo, then, on the main looper, replaces it with the configured entry that fits the app's
 * native version. openUrl and openH5 turn a page address into the Intent for the right container.
 * The tests idle the main looper to let queued config updates apply.
 */
package com.milavan.android.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;

import com.milavan.android.dynamic.data.BizInfo;
import com.milavan.android.dynamic.h5.activity.H5ContainerActivity;
import com.milavan.android.dynamic.weex.activity.WeexContainerActivity;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.taobao.orange.OrangeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RouterManagerTest {
    private final RouterManager router = RouterManager.getInstance();

    @Test
    public void initializeTakesTheConfiguredVersionsAndOpensUrls() {
        Application app = RuntimeEnvironment.getApplication();
        // the application's own initialize completes first
        shadowOf(Looper.getMainLooper()).idle();
        // With native version 2.3.0, the entries with minNativeVersion 2.0 and 2.3.0 qualify and
        // 3.0 does not; the expected 1.10.0 comes from the 2.3.0 entry.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.0";
        OrangeConfig.getInstance().setCustomConfig("main", "{android:[{minNativeVersion:'2.0',weexVersion:'1.2.0'},"
                + "{minNativeVersion:'2.3.0',weexVersion:'1.10.0'},{minNativeVersion:'3.0',weexVersion:'1.50.0'}]}");
        // Config that is not JSON leaves this business on its BizInfo version, 0.9.
        OrangeConfig.getInstance().setCustomConfig("sub", "not json");
        BizInfo debug = new BizInfo("dev", "0.1");
        debug.setDebug(true);
        debug.setIp("127.0.0.1");
        debug.setPort(8080);
        final int[] done = new int[1];
        router.setInitCallback(() -> done[0]++);

        router.initialize(app, Arrays.asList(new BizInfo("main", "1.1.9"), new BizInfo("sub", "0.9"), debug));
        // Until the looper runs, the version is still the one given in BizInfo; the config is
        // applied only once the main looper idles, which is also when the init callback runs,
        // once.
        assertEquals("1.1.9", router.getWeexVersion("main"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(router.isInit());
        assertEquals(1, done[0]);
        assertEquals("1.10.0", router.getWeexVersion("main"));
        assertEquals("0.9", router.getWeexVersion("sub"));

        // An empty page address gives no Intent.
        assertNull(router.openUrl(app, "", "main"));
        Intent page = router.openUrl(app, "pages/a.js?x=1", "main");
        assertEquals(WeexContainerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("main", page.getStringExtra("key_biz_code"));
        // The router key is the address without its query.
        assertEquals("pages/a.js", page.getStringExtra("key_router_key"));
        // a release build is always online; a debug build takes the chosen stage
        assertEquals("https://g.alicdn.com/main/1.10.0/pages/a.js?x=1",
                router.openUrl(app, "pages/a.js?x=1", "main").getStringExtra("key_weex_url"));
        // Once the app is debuggable, the stage set through StageUtil picks the host: PREPARE
        // gives the dev host.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        StageUtil.setStage(StageUtil.Stage.PREPARE);
        assertEquals("https://dev.g.alicdn.com/main/1.10.0/pages/a.js",
                router.openUrl(app, "pages/a.js", "main").getStringExtra("key_weex_url"));
        // A BizInfo marked debug points at its own ip and port, under /build.
        assertEquals("http://127.0.0.1:8080/build/pages/a.js",
                router.openUrl(app, "pages/a.js", "dev").getStringExtra("key_weex_url"));
        // A full http address is used unchanged as the Weex URL.
        assertEquals("http://h/b.js", router.openUrl(app, "http://h/b.js", "main").getStringExtra("key_weex_url"));

        // A lantun scheme address gives an Intent with no component, carrying the address as its
        // data for the system to resolve.
        Intent scheme = router.openUrl(app, "lantun://order/detail?id=7", "main");
        assertEquals(Uri.parse("lantun://order/detail?id=7"), scheme.getData());
        assertNull(scheme.getComponent());
        assertEquals("lantun://order/detail", scheme.getStringExtra("key_router_key"));

        // openH5 targets the H5 container and keeps the query in the URL, but not in the router
        // key.
        Intent h5 = router.openH5(app, "https://h/p.html?x=1");
        assertEquals(H5ContainerActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("https://h/p.html?x=1", h5.getStringExtra("key_h5_url"));
        assertEquals("https://h/p.html", h5.getStringExtra("key_router_key"));
    }

    @Test
    public void initializeAgainLeavesTheEarlierListsUpdatesOut() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        OrangeConfig.getInstance().setCustomConfig("old", "{android:[{weexVersion:'2.0.0'}]}");
        router.initialize(app, Arrays.asList(new BizInfo("old", "1.0")));
        // initialized again, with another list, before the first config arrives
        router.initialize(app, Arrays.asList(new BizInfo("new", "0.5")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.5", router.getWeexVersion("new"));
        // The first list's late config is not applied and its business is dropped: old has no
        // version, while new keeps its BizInfo version 0.5.
        assertNull(router.getWeexVersion("old"));
    }

    @Test
    public void versionsWithASuffixCompareByTheirNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.0";
        // '3-rc' is read as its number 3, which is above 2.3.0, so that entry is skipped and main
        // gets 1.2.0.
        OrangeConfig.getInstance().setCustomConfig("main", "{android:[{minNativeVersion:'3-rc',weexVersion:'9.0.0'},"
                + "{minNativeVersion:'2.0',weexVersion:'1.2.0'}]}");
        // Both sub entries qualify, and the one chosen is 1.5.0, not '1.2-beta'.
        OrangeConfig.getInstance().setCustomConfig("sub", "{android:[{minNativeVersion:'2.0',weexVersion:'1.2-beta'},"
                + "{minNativeVersion:'2.0',weexVersion:'1.5.0'}]}");
        router.initialize(app, Arrays.asList(new BizInfo("main", "1.0"), new BizInfo("sub", "1.0")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.2.0", router.getWeexVersion("main"));
        assertEquals("1.5.0", router.getWeexVersion("sub"));
    }
}
