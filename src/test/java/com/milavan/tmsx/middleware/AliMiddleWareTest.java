/*
 * Checks AliMiddleWare.initialize under Robolectric: the init parameters it stores, the ttid and
 * app id built from them, that each wrapper singleton is available afterwards, the stage rules for
 * release and debug builds, and the APK install intent through FileProvider from SDK 24. start()
 * is shared with other tests; they call it to bring up the middleware with a chosen debuggable
 * flag.
 */
package com.milavan.tmsx.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.milavan.tmsx.middleware.component.account.AccountWrapper;
import com.milavan.tmsx.middleware.component.init.AccsAgooWrapper;
import com.milavan.tmsx.middleware.component.init.MTopWrapper;
import com.milavan.tmsx.middleware.component.init.MotuWrapper;
import com.milavan.tmsx.middleware.component.init.OrangeWrapper;
import com.milavan.tmsx.middleware.component.init.SecurityGuardWrapper;
import com.milavan.tmsx.middleware.component.init.WindvaneWrapper;
import com.milavan.tmsx.middleware.component.upgrade.AppUpgradeWrapper;
import com.milavan.tmsx.middleware.component.ut.UTWrapper;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AliMiddleWareTest {

    /** Starts the middleware as LanTunApplication does; debuggable builds switch stages. */
    public static Application start(boolean debuggable) {
        Application app = RuntimeEnvironment.getApplication();
        // Both branches are needed because the flag lives on the one ApplicationInfo for the test,
        // so calling start twice, as the stage test does, has to both set and clear it.
        if (debuggable) {
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        } else {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        AliMiddleWare.initialize(AliMiddleWare.InitParam.create(app)
                .logTag("lantun").channelId("channel7").mtlAppFlag("flag9"));
        return app;
    }

    @Test
    public void initializeStartsEveryWrapper() throws Exception {
        Application app = start(false);

        assertEquals(app, AliMiddleWare.getApp());
        assertEquals("lantun", AliMiddleWare.getLogTag());
        assertEquals("channel7", AliMiddleWare.getChannelId());
        assertEquals("flag9", AliMiddleWare.getMtlAppFlag());
        // The ttid is channel, "@", app flag, "_android_" and the version name, for example
        // "channel7@flag9_android_" followed by the app's version.
        assertEquals("channel7@flag9_android_" + AppUtil.getVersionName(app), AppUtil.getTtid());
        // no YunOS here
        assertEquals(SecurityGuardWrapper.getInstance().getCurrentAppKey() + "@android", AppUtil.getAppId());

        // Each assertion only needs the singleton to exist once initialize has returned.
        assertNotNull(SecurityGuardWrapper.getInstance().getCurrentAppKey());
        assertNotNull(MTopWrapper.getInstance().getMtop());
        assertNotNull(AccsAgooWrapper.getInstance().getAccsClient());
        assertNotNull(OrangeWrapper.getInstance());
        assertNotNull(WindvaneWrapper.getInstance());
        assertNotNull(MotuWrapper.getInstance());
        assertNotNull(UTWrapper.getInstance());
        assertNotNull(AppUpgradeWrapper.getInstance());
        assertNotNull(AccountWrapper.getInstance());
    }

    @Test
    public void stageIsOnlineInReleaseAndStoredInDebug() {
        start(false);
        // In a release build setStage has no effect: the stage stays ONLINE and isOnlineEnv(null)
        // is true.
        StageUtil.setStage(StageUtil.Stage.PREPARE);
        assertEquals(StageUtil.Stage.ONLINE, StageUtil.getStage());
        assertTrue(StageUtil.isOnlineEnv(null));

        // Restarting as debuggable lets the same setStage call be stored and read back.
        start(true);
        StageUtil.setStage(StageUtil.Stage.PREPARE);
        assertEquals(StageUtil.Stage.PREPARE, StageUtil.getStage());
    }

    @Test
    public void apkIsSharedThroughTheProviderFromSdk24() {
        Application app = start(false);
        // FileProvider caches its roots statically, while every test has its own directories
        Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        roots.clear();
        // Forces the SDK level to 24 so installApk takes the content-URI path instead of a file
        // URI.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        AppUtil.installApk(app, new File(app.getExternalFilesDir(null), "app.apk").getPath());
        // Cleared again so this test's roots do not carry over to later tests.
        roots.clear();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The external_files root followed by the file's path under the external files directory.
        assertEquals("content://com.milavan.lantun.android.provider/external_files/app.apk", install.getData().toString());
    }
}
