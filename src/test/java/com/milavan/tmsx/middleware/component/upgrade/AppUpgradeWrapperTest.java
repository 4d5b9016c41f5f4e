/*
 * Checks what AppUpgradeWrapper.checkUpdate does with an update server's answer, with a
 * MockWebServer standing in for the server whose URL goes into the update4mtl.server property.
 * check() sets the shadow network to Wi-Fi or mobile and queues an answer. It then runs the check,
 * waits for the Update4MTL thread and idles the main looper. Last it reads either a started
 * UpdateService, meaning a silent download, or the dialog text left by the callback. The table in
 * priorityNetworkAndManualDecide pins the outcome for priorities 1 to 7 against the manual flag
 * and the network type.
 */
package com.milavan.tmsx.middleware.component.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.android.update.UpdateService;
import com.alibaba.android.update4mtl.Update4MTL;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Update checks against a MockWebServer playing the update server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeWrapperTest {

    private static final MockWebServer sServer = new MockWebServer();
    /**
     * The bytes served as the APK; answer() puts their MD5 into the update info.
     */
    private static final byte[] APK = "apk bytes".getBytes();
    private Application mApp;
    private String mShown;

    /**
     * Records a call as "dialog <version>", adding " force" when the second argument is true;
     * mShown stays null when the callback is not called.
     */
    private final UpgradeCallback mCallback = (data, force) ->
            mShown = "dialog " + data.updateInfo.version + (force ? " force" : "");

    @BeforeClass
    public static void startServer() throws Exception {
        sServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        while (sServer.takeRequest(10, TimeUnit.MILLISECONDS) != null) {
            // requests of earlier tests
        }
        // Set for each test because noUpdateOrNoServerReachesNothing moves it to a dead address.
        System.setProperty("update4mtl.server", sServer.url("/check").toString());
        mApp = RuntimeEnvironment.getApplication();
    }

    private static String answer(String pri) throws Exception {
        // %032x pads with zeros to 32 hex digits, so a digest whose leading bytes are zero still
        // gives the full 32 characters.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));
        // Every answer offers version 2.0 at /dl/app-2.0.apk on this server; only pri differs.
        return "{\"hasAvailableUpdate\":true,\"updateInfo\":{\"pri\":\"" + pri + "\",\"version\":\"2.0\","
                + "\"info\":\"fixes\",\"url\":\"" + sServer.url("/dl/app-2.0.apk") + "\",\"md5\":\"" + md5 + "\"}}";
    }

    /** Waits for the threads of the name (the update check's, the download's) to end. */
    public static void joinThread(String name) throws InterruptedException {
        // Looks up live threads by name and joins each for up to ten seconds; a thread that has
        // already ended is not listed, so the loop returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (name.equals(thread.getName())) {
                thread.join(10000);
            }
        }
    }

    /** Runs one check and tells what it led to: the dialog, a silent download or nothing. */
    private String check(boolean manual, boolean wifi, String body) throws Exception {
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // With a null body nothing is queued, so the check meets whatever was queued before, or no
        // server at all.
        if (body != null) {
            sServer.enqueue(new MockResponse().setBody(body));
        }
        mShown = null;
        AppUpgradeWrapper.getInstance().checkUpdate(mApp, manual, mCallback);
        joinThread("Update4MTL");
        // Runs what was posted to the main looper, so it has run before the outcome is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedService();
        // A started service is reported before any dialog text; its file name extra gives, for
        // example, silent app-2.0.apk.
        if (started != null) {
            assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
            return "silent " + started.getStringExtra("extra_update_download_file_name");
        }
        return mShown == null ? "none" : mShown;
    }

    @Test
    public void updateReachesTheCallbackWithTheUser() throws Exception {
        sServer.enqueue(new MockResponse().setBody(answer("0")));
        // The overload with a user id sends it as param_user_id, alongside env 0.
        AppUpgradeWrapper.getInstance().checkUpdate(mApp, "user42", false, mCallback);
        joinThread("Update4MTL");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dialog 2.0", mShown);
        HttpUrl asked = sServer.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/check", asked.encodedPath());
        assertEquals("user42", asked.queryParameter("param_user_id"));
        assertEquals("0", asked.queryParameter("env"));
    }

    @Test
    public void silentUpdateDownloadsTheApk() throws Exception {
        sServer.enqueue(new MockResponse().setBody(answer("4")));
        AppUpgradeWrapper.getInstance().checkUpdate(mApp, false, mCallback);
        joinThread("Update4MTL");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(mApp).getNextStartedService();
        // With pri 4 the service intent has the md5 switch on and no dialog is shown.
        assertTrue(intent.getBooleanExtra("extra_md5_is_switch_on", false));
        assertNull(mShown);

        // Drops the check request so that the next takeRequest returns the download.
        sServer.takeRequest(5, TimeUnit.SECONDS);
        sServer.enqueue(new MockResponse().setBody(new okio.Buffer().write(APK)));
        // The service is built by hand from the captured intent, since Robolectric records started
        // services without running them.
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        joinThread("UpdateService");
        // The service fetched the url given in the answer and wrote the served bytes.
        assertEquals("/dl/app-2.0.apk", sServer.takeRequest(5, TimeUnit.SECONDS).getPath());
        // into the directory AppUpgradeWrapper gave the library: <external files>/Download/.apk/
        File apk = new File(Update4MTL.getInstance().getDownloadDirectory(), "app-2.0.apk");
        assertTrue(apk.getPath().endsWith("/Download/.apk/app-2.0.apk"));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void priorityNetworkAndManualDecide() throws Exception {
        // {priority, manual, wifi, outcome}
        Object[][] rules = {
                {"2", true, false, "dialog 2.0"}, {"2", false, true, "none"},
                {"4", false, false, "silent app-2.0.apk"},
                {"1", false, false, "dialog 2.0 force"},
                {"3", false, true, "dialog 2.0"}, {"3", true, false, "none"},
                {"5", false, true, "silent app-2.0.apk"}, {"5", false, false, "none"},
                {"6", false, true, "silent app-2.0.apk"}, {"6", false, false, "dialog 2.0"},
                {"7", false, true, "dialog 2.0 force"}, {"7", false, false, "dialog 2.0"},
        };
        // Each row runs a full check(), and the message names the row's inputs. For example pri 5
        // gives a silent download on Wi-Fi and nothing on mobile, while pri 6 shows the dialog on
        // mobile instead.
        for (Object[] rule : rules) {
            assertEquals("pri " + rule[0] + " manual " + rule[1] + " wifi " + rule[2], rule[3],
                    check((Boolean) rule[1], (Boolean) rule[2], answer((String) rule[0])));
        }
    }

    @Test
    public void noUpdateOrNoServerReachesNothing() throws Exception {
        assertEquals("none", check(true, true, "{\"hasAvailableUpdate\":false}"));
        // The 500 is queued here, and check gets a null body so it queues nothing more.
        sServer.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("none", check(true, true, null));
        // Points the check at localhost port 1, where no mock server listens.
        System.setProperty("update4mtl.server", "http://localhost:1/check");
        assertEquals("none", check(true, true, null));
    }
}
