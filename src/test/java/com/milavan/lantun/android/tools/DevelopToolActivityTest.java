/*
 * Exercises the developer tool screen. Choosing a stage stores it through StageUtil at once and
 * kills the app process only after about a second. The other buttons clear FileCache, show and
 * save a debug IP for the main Weex bundle, and open the Weex test page. setUp marks the
 * application debuggable before each activity is built; tearDown destroys the activity and forgets
 * killed processes.
 */
package com.milavan.lantun.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.milavan.lantun.android.R;
import com.milavan.lantun.android.component.cache.FileCache;
import com.milavan.tmsx.middleware.utils.StageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DevelopToolActivityTest {

    @Before
    public void setUp() {
        // stages and the Weex debug host are a debug build's
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /**
     * Set by start(), which each test must call because tearDown destroys it unconditionally.
     */
    private ActivityController<DevelopToolActivity> controller;

    private DevelopToolActivity start() {
        controller = Robolectric.buildActivity(DevelopToolActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // The shadow keeps a record of killed pids, so without clearing it the kill from the stage
        // test would show up in later tests.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void stageSwitchSavesItAndEndsTheProcessAfterASecond() throws Exception {
        // Starting from ONLINE fixes the label the screen reads on creation.
        StageUtil.setStage(StageUtil.Stage.ONLINE);
        DevelopToolActivity activity = start();
        assertEquals("当前环境：线上", ((TextView) activity.findViewById(R.id.tv_environment)).getText().toString());

        // The stage is stored as soon as the button is clicked, before any delay.
        activity.findViewById(R.id.btn_env_daily).performClick();
        assertEquals(StageUtil.Stage.DAILY, StageUtil.getStage());
        // After 900 ms of looper time the kill is not yet due; the short real sleep lets work
        // outside the main looper catch up before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Thread.sleep(100);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // This brings the looper clock to 1100 ms, past the one-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Polls for at most 50 × 20 ms = 1 s of wall time, so a late kill is still seen without
        // waiting forever.
        for (int i = 0; i < 50 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void clearCacheWeexDebugAndTestPage() {
        DevelopToolActivity activity = start();
        // A value stored before the click must be gone after it.
        FileCache.getInstance().put("key", "value");
        activity.findViewById(R.id.btn_clear_cache).performClick();
        assertNull(FileCache.getInstance().get("key", String.class));

        View ipLayout = activity.findViewById(R.id.weex_main_layout);
        // The IP input stays hidden until the main bundle's debug switch is turned on.
        assertEquals(View.GONE, ipLayout.getVisibility());
        ((Switch) activity.findViewById(R.id.weex_switch_main)).setChecked(true);
        assertEquals(View.VISIBLE, ipLayout.getVisibility());
        ((EditText) activity.findViewById(R.id.weex_main_ip_input)).setText("127.0.0.1");
        // Saving stores the typed IP where WeexDebugTool.getDebugIpOfMain reads it.
        activity.findViewById(R.id.weex_main_save).performClick();
        assertEquals("127.0.0.1", WeexDebugTool.getDebugIpOfMain());

        activity.findViewById(R.id.btn_test_weex).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The test page is launched by passing its script URL in the "key_weex_url" extra.
        assertTrue(intent.getStringExtra("key_weex_url").endsWith("test/weex-test.js"));
    }
}
