/*
 * Robolectric tests of BaseActivity through Page, a bare subclass: registration in PageManager's
 * page stack, keeping the screen on, permission requests with their listener, and the loading
 * dialog. start launches a Page with the given router key. tearDown finishes every page
 * PageManager still holds, so no test sees pages left by another.
 */
package com.milavan.android.dynamic.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.component.page.PageManager;

import org.junit.After;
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
        /**
         * Reads the window flag directly, so the tests see what BaseActivity set while resumed and
         * cleared once paused and stopped.
         */
        boolean screenOn() {
            return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        }
    }

    @After
    public void tearDown() {
        PageManager.getManager().finishAllActivity();
    }

    private static ActivityController<Page> start(String routerKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Page.class);
        return Robolectric.buildActivity(Page.class, intent.putExtra(BaseActivity.KEY_ROUTER_KEY, routerKey)).setup();
    }

    @Test
    public void registersInPageStackAndKeepsScreenOnWhileResumed() {
        ActivityController<Page> controller = start("orders");
        Page page = controller.get();
        assertSame(page, PageManager.getManager().getCurrentActivity());
        assertTrue(page.screenOn());
        controller.pause().stop();
        assertFalse(page.screenOn());

        // Removing by router key finishes that page; a second page with no key, started and then
        // destroyed, leaves PageManager with no current activity.
        PageManager.getManager().removeActivity("orders");
        assertTrue(page.isFinishing());
        start(null).destroy();
        assertNull(PageManager.getManager().getCurrentActivity());
    }

    /**
     * The test passes only if InvalidParameterException is thrown, which the last call, a request
     * naming no permissions, is expected to do; every assertion before it must hold first.
     */
    @Test(expected = InvalidParameterException.class)
    public void asksOnlyForMissingPermissionsAndReportsTheOutcome() {
        Page page = start(null).get();
        List<String> results = new ArrayList<>();
        page.registerPermissionRequestListener((granted, code, permissions, grants) -> results.add(granted + " " + code));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // CAMERA is already granted, so request 7 asks for nothing and reports true at once.
        page.requestPermissions(7, Manifest.permission.CAMERA);
        // Of the two permissions, only the one not yet granted is asked for.
        page.requestPermissions(8, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // -1 is a denial, so request 8 reports false.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        // an interrupted request comes back with no results: nothing was granted
        page.onRequestPermissionsResult(9, new String[0], new int[0]);
        assertEquals("[true 7, false 8, false 9]", results.toString());
        page.requestPermissions(10);
    }

    @Test
    public void showsAndClosesTheLoadingDialog() {
        Page page = start(null).get();
        page.showLoading();
        // The second showLoading shows this same dialog again, so the reference stays valid for
        // the whole test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.common_loading),
                ((TextView) dialog.findViewById(R.id.dialog_waiting_tv_title)).getText().toString());
        page.closeDialog();
        assertFalse(dialog.isShowing());

        // a kept dialog ignores close until its time is up
        page.showLoading("wait");
        // After keepDialog(1000), the dialog closes by itself once 1000 ms of main-looper time
        // pass, with no further closeDialog.
        page.keepDialog(1000);
        page.closeDialog();
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }
}
