/*
 * Walks the app's screens under Robolectric, starting from the launcher activity. A MockWebServer
 * answers every path with a one-line JavaScript body, and its URL is set as both system properties
 * weex.host and weex.host.dev. The loop resolves the intent's activity if no component is set,
 * builds the activity through setup, runs the looper, grants any requested permissions and
 * delivers the result, prints the visible view tree with any showing dialog and the latest toast,
 * then takes the next started intent while skipping permission requests. It stops after
 * MAX_SCREENS screens, when no further activity is started, or when an intent resolves to no
 * activity.
 */
package com.milavan.lantun.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import java.util.Arrays;

/**
 * The app's start under Robolectric (README: start command): launches the manifest's launcher
 * activity, grants the permissions it asks for, follows each activity that is started and prints
 * each screen with the texts and ids of its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Caps the walk, so activities that keep starting each other cannot loop forever.
     */
    private static final int MAX_SCREENS = 8;
    /**
     * The action of the started intent that a permission request leaves in the activity's
     * started-intent queue.
     */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Test
    public void start() throws Exception {
        // this machine plays the Weex bundle host
        MockWebServer bundleHost = new MockWebServer();
        bundleHost.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets a body that names its path inside a JavaScript comment.
                return new MockResponse().setBody("// weex bundle " + request.getPath());
            }
        });
        String host = bundleHost.url("/").toString();
        System.setProperty("weex.host", host);
        System.setProperty("weex.host.dev", host);
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Null when the package has no launcher activity, in which case the loop never runs.
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            // An implicit intent is resolved through the package manager and given the found class
            // name; without a match the walk prints the intent and ends.
            if (intent.getComponent() == null) {
                ResolveInfo info = pm.resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("== no activity for " + intent);
                    return;
                }
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            settle();
            // Results default to zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // permission is reported as granted to the activity directly; the looper then settles
            // again for whatever that triggers.
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                System.out.println("-- grants " + Arrays.toString(request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                settle();
            }
            print(activity);
            // getNextStartedActivity removes the intent it returns from the queue, so repeated
            // calls step through the started intents.
            intent = shadow.getNextStartedActivity();
            // the permission request is no screen of the app
            while (intent != null && PERMISSION_REQUEST.equals(intent.getAction())) {
                intent = shadow.getNextStartedActivity();
            }
        }
    }

    /** Runs the main looper for four seconds of clock time, letting background work post back. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 100 ms advance the looper clock by 4 s, while the 20 ms sleeps give
        // background threads about 0.8 s of real time to post results.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : ""));
        printView(activity.getWindow().getDecorView(), "  ");
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            printView(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printView(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        // Only positive ids are looked up; an id without a resource entry name throws, and that
        // view then prints without an id.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id without a resource name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (line.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Views with neither id nor text are not printed, and their children keep the same
                // indent, so only printed views add nesting.
                printView(group.getChildAt(i), line.length() > 0 ? indent + "  " : indent);
            }
        }
    }
}
