package com.milavan.android.dynamic.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.component.page.PageManager;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** The containers' shape: a page that only extends BaseActivity. */
    public static class Page extends BaseActivity {
    }

    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        LogUtil.initialize("test");
    }

    @After
    public void tearDown() {
        PageManager.getManager().finishAllActivity();
    }

    private static ActivityController<Page> start(String routerKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Page.class);
        intent.putExtra(BaseActivity.KEY_ROUTER_KEY, routerKey);
        return Robolectric.buildActivity(Page.class, intent).setup();
    }

    private static boolean screenOn(Activity page) {
        return (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void registersInPageStackAndKeepsScreenOnWhileResumed() {
        ActivityController<Page> controller = start("orders");
        Page page = controller.get();
        assertSame(page, PageManager.getManager().getCurrentActivity());
        assertTrue(screenOn(page));
        controller.pause().stop();
        assertFalse(screenOn(page));

        // the router key is the stack key
        PageManager.getManager().removeActivity("orders");
        assertTrue(page.isFinishing());
        assertNull(PageManager.getManager().getCurrentActivity());

        // a destroyed page leaves the stack
        start(null).destroy();
        assertNull(PageManager.getManager().getCurrentActivity());
    }

    @Test
    public void asksOnlyForMissingPermissionsAndReportsTheOutcome() {
        Page page = start(null).get();
        page.registerPermissionRequestListener(new BaseActivity.PermissionRequestListener() {
            @Override
            public void onRequestResult(boolean granted, int requestCode, String[] permissions, int[] grantResults) {
                results.add(granted + " " + requestCode + " " + permissions.length);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        page.requestPermissions(7, Manifest.permission.CAMERA);
        assertEquals("true 7 1", results.get(0));

        page.requestPermissions(8, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(8, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        page.onRequestPermissionsResult(8, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("false 8 1", results.get(1));
        try {
            page.requestPermissions(10);
            throw new AssertionError("an empty request must throw");
        } catch (InvalidParameterException expected) {
            // as written
        }
    }

    @Test
    public void showsAndClosesTheLoadingDialog() {
        Page page = start(null).get();
        page.showLoading();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(page.getString(R.string.common_loading),
                ((TextView) dialog.findViewById(R.id.dialog_waiting_tv_title)).getText().toString());
        page.closeDialog();
        assertFalse(dialog.isShowing());

        // a kept dialog ignores close until its time is up
        page.showLoading("wait");
        page.keepDialog(1000);
        page.closeDialog();
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());

    }
}
