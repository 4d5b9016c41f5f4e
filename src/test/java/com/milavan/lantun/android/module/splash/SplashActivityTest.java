/*
 * Checks SplashActivity's start-up under Robolectric. Once its permission request is granted, it
 * signs in, starts the router's home-page URI (which resolves to HomePageActivity) and finishes. A
 * failed sign-in, delivered as the "action_login_fail" broadcast, shows the error text as a toast,
 * leaves the splash open and unregisters the receiver. GetPhotoTest.answer replies to the
 * activity's pending permission request with the given result and returns that request.
 */
package com.milavan.lantun.android.module.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.milavan.android.dynamic.component.getphoto.GetPhotoTest;
import com.milavan.lantun.android.module.homepage.HomePageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Set by start(), so every test must call start() before tearDown destroys the controller.
     */
    private ActivityController<SplashActivity> controller;

    private SplashActivity start() {
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void signInThenRouterThenHomePage() {
        SplashActivity activity = start();
        // Grants the whole request so the splash can go on to sign in.
        ShadowActivity.PermissionsRequest request = GetPhotoTest.answer(activity, PackageManager.PERMISSION_GRANTED);
        // List equality also checks order, so the four permissions must be requested in exactly
        // this sequence.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        // Runs the main-thread work queued by the grant, which includes the sign-in and the
        // navigation that follows.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("lantun://router/homepage"), next.getData());
        // Resolving through the package manager checks that the router URI really lands on
        // HomePageActivity, not just that the right data was sent.
        assertEquals(HomePageActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSignInShowsItsMessage() {
        SplashActivity activity = start();
        GetPhotoTest.answer(activity, PackageManager.PERMISSION_GRANTED);
        // the sign-in's failure broadcast reaches the login state's receiver
        Intent fail = new Intent("action_login_fail").putExtra("key_login_error_msg", "account locked");
        // Calls matching receivers directly instead of sending a broadcast, so the failure reaches
        // only the receivers registered for that action, with the activity as context.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("action_login_fail")) {
                BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
                receiver.onReceive(activity, fail);
            }
        }
        // The message comes from the intent's "key_login_error_msg" extra.
        assertEquals("account locked", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // the login state's receiver is gone with its work
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.getIntentFilter().hasAction("action_login_fail"));
        }
    }
}
