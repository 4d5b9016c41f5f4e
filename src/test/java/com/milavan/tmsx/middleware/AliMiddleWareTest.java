package com.milavan.tmsx.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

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

@RunWith(RobolectricTestRunner.class)
public class AliMiddleWareTest {

    /** Starts the middleware as LanTunApplication does; debuggable builds switch stages. */
    public static Application start(boolean debuggable) {
        Application app = RuntimeEnvironment.getApplication();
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
        assertEquals("channel7@flag9_android_" + AppUtil.getVersionName(app), AppUtil.getTtid());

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
        StageUtil.setStage(StageUtil.Stage.PREPARE);
        assertEquals(StageUtil.Stage.ONLINE, StageUtil.getStage());
        assertTrue(StageUtil.isOnlineEnv(null));

        start(true);
        StageUtil.setStage(StageUtil.Stage.PREPARE);
        assertEquals(StageUtil.Stage.PREPARE, StageUtil.getStage());
    }
}
