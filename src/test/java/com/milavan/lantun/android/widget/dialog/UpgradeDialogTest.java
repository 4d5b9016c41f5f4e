/*
 * Runs the upgrade flow end to end. A class-wide MockWebServer answers the update check with a
 * queued JSON response, AppUpgradeWrapper.checkUpdate reports to an UpgradeDialog, and the test
 * drives the dialog's upgrade button, its progress callback and the DownloadManager completion
 * broadcast until an install intent is sent through the FileProvider. check() must come first in
 * each test, because it creates mUpgrade and returns the shown dialog. It waits for the
 * "Update4MTL" thread and idles the main looper so the check's result reaches the dialog.
 * FileProvider roots are cleared before and after every test.
 */
package com.milavan.lantun.android.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavan.lantun.android.R;
import com.milavan.lantun.android.component.cache.FileCache;
import com.milavan.tmsx.middleware.component.upgrade.AppUpgradeWrapper;
import com.milavan.tmsx.middleware.component.upgrade.AppUpgradeWrapperTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** An update found by the check is shown, downloaded with progress and installed. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    /**
     * Started once for the class; each check consumes one enqueued response, in order.
     */
    private static final MockWebServer sServer = new MockWebServer();
    private Activity mActivity;
    /**
     * Shadow of the activity's DownloadManager, used to look up and count enqueued requests.
     */
    private ShadowDownloadManager mDownloads;
    private UpgradeDialog mUpgrade;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.shutdown();
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, while Robolectric gives every
     * test new external directories: drop the roots of other tests, and leave none behind.
     */
    @Before
    @After
    public void forgetFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Before
    public void setUp() {
        // Points the update check at this server's /check path before the activity and dialog are
        // made.
        System.setProperty("update4mtl.server", sServer.url("/check").toString());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mDownloads = shadowOf((DownloadManager) mActivity.getSystemService(Activity.DOWNLOAD_SERVICE));
    }

    /** Checks as the home page does; the played server answers an update of the priority. */
    private Dialog check(String pri, String apk) throws Exception {
        // Only the priority and the APK path vary; version "2.0" and description "fixes" are
        // fixed, so the dialog's description can be asserted.
        sServer.enqueue(new MockResponse().setBody("{\"hasAvailableUpdate\":true,\"updateInfo\":{\"pri\":\""
                + pri + "\",\"version\":\"2.0\",\"info\":\"fixes\",\"url\":\"" + sServer.url(apk) + "\"}}"));
        mUpgrade = new UpgradeDialog(mActivity);
        AppUpgradeWrapper.getInstance().checkUpdate(mActivity, false, mUpgrade);
        // Joining the background check thread first means its posted result is already queued when
        // the looper is idled.
        AppUpgradeWrapperTest.joinThread("Update4MTL");
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog must be the one the check opened, and it must be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("fixes", ((TextView) dialog.findViewById(R.id.dialog_upgrade_tv_desc)).getText().toString());
        return dialog;
    }

    private void assertInstalls(File apk) {
        Intent install = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package-archive MIME type is what routes the intent to the installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI is the provider authority, the external_files root and the path under it; only
        // the file name comes from the argument, since each test gets its own directories.
        assertEquals("content://com.milavan.lantun.android.provider/external_files/Download/" + apk.getName(),
                install.getData().toString());
    }

    @Test
    public void updateIsShownDownloadedAndInstalled() throws Exception {
        // Priority "0" is an optional update, so cancel stays visible.
        Dialog dialog = check("0", "/dl/app-2.0.apk");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_upgrade_btn_cancel).getVisibility());
        dialog.findViewById(R.id.dialog_upgrade_btn_upgrade).performClick();

        // Clicking upgrade enqueues a download and caches its id under the APK URL, which is how
        // the test finds the request.
        Long id = FileCache.getInstance().get(sServer.url("/dl/app-2.0.apk").toString(), Long.class);
        ShadowDownloadManager.ShadowRequest request = shadowOf(mDownloads.getRequest(id));
        // progress as DownloadManager reports it (Robolectric's cursor gives the sizes only as long)
        mUpgrade.onProgress(1024 * 1024, 4 * 1024 * 1024);
        assertEquals(25, ((ProgressBar) dialog.findViewById(R.id.dialog_upgrade_progress)).getProgress());
        assertEquals("1.0M / 4.0M", ((TextView) dialog.findViewById(R.id.dialog_upgrade_tv_file_size)).getText().toString());

        // The request must be marked successful before the broadcast, so the dialog reads a
        // finished download for this id.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        mActivity.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) id));
        shadowOf(Looper.getMainLooper()).idle();
        // On completion the dialog closes and the installer is started.
        assertFalse(dialog.isShowing());
        // Only the name matters to assertInstalls, so a bare File is enough here.
        assertInstalls(new File("app-2.0.apk"));
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndAFinishedDownloadInstallsAtOnce() throws Exception {
        // Priority "1" is a forced update: both the cancel button and its divider are hidden.
        Dialog dialog = check("1", "/dl/app-3.0.apk");
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_upgrade_btn_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_upgrade_btn_divider_ver).getVisibility());

        // an earlier download of the same APK finished
        DownloadManager manager = (DownloadManager) mActivity.getSystemService(Activity.DOWNLOAD_SERVICE);
        // Sets up a finished earlier download of the same URL: a successful request, an existing
        // file in the external Downloads folder, and its id cached under the URL.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse(sServer.url("/dl/app-3.0.apk").toString()))
                .setDestinationInExternalFilesDir(mActivity, Environment.DIRECTORY_DOWNLOADS, "app-3.0.apk"));
        shadowOf(mDownloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File apk = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-3.0.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        FileCache.getInstance().put(sServer.url("/dl/app-3.0.apk").toString(), id);

        // With a finished download already cached, the click goes straight to install.
        dialog.findViewById(R.id.dialog_upgrade_btn_upgrade).performClick();
        assertInstalls(apk);
        // One request in total shows the click enqueued no second download.
        assertEquals(1, mDownloads.getRequestCount());
    }
}
