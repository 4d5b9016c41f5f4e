/*
 * Tests FileDownloader, which runs its tasks through the system DownloadManager. Robolectric's
 * ShadowDownloadManager gives access to each enqueued request so the test can set its status.
 * Progress and failure show up when the test notifies a change on the downloads content URI.
 * Success shows up on an ACTION_DOWNLOAD_COMPLETE broadcast for the task's id. A task counts as
 * completed only when the manager reports success and the destination file exists. Stopping a
 * task, or removing it from outside, ends its reporting.
 */
package com.milavan.android.dynamic.component.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private Application app;
    private ShadowDownloadManager shadowManager;
    private final List<String> events = new ArrayList<>();
    /**
     * Records only the kind of each event (progress sizes are not kept), plus the path on success.
     */
    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onProgress(int currentSize, int totalSize) {
            events.add("progress");
        }

        @Override
        public void onSuccess(String filePath) {
            events.add("success " + filePath);
        }

        @Override
        public void onFail(String reason) {
            events.add("fail");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Shadow of the system DownloadManager, through which the test finds each request by the
        // id that start returned.
        shadowManager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void setStatus(long id, int status) {
        // The status set here is what the shadowed manager reports for this id when the downloader
        // queries it.
        shadowOf(shadowManager.getRequest(id)).setStatus(status);
    }

    private void providerChanged() {
        // Notifies the downloads URI the downloader watches; the observer runs on the main looper,
        // so idling delivers it before the assertions.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        ShadowLooper.idleMainLooper();
    }

    private void completed(long id) {
        // The completion broadcast names a single download id; the downloader reacts only to its
        // own task's id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadReportsProgressThenSuccess() throws Exception {
        FileDownloader downloader = new FileDownloader(app);
        downloader.setDownloadCallback(callback);
        long id = downloader.start("http://localhost/files/app.apk");
        // The destination is the app's external Downloads directory plus the URL's file name, here
        // "app.apk".
        File dest = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "app.apk");

        setStatus(id, DownloadManager.STATUS_RUNNING);
        providerChanged();
        // A running task reports progress when the provider changes.
        assertEquals("progress", events.get(0));

        // Not completed yet, because the manager does not report success.
        assertFalse(downloader.isCompleted(id));
        setStatus(id, DownloadManager.STATUS_SUCCESSFUL);
        completed(id + 100); // another task's broadcast is ignored
        assertEquals(1, events.size());
        // The matching id reports success with the absolute destination path.
        completed(id);
        assertEquals("success " + dest.getAbsolutePath(), events.get(1));
        assertEquals(dest.getAbsolutePath(), downloader.getDestFilePath(id));
        // the file must exist too
        assertFalse(downloader.isCompleted(id));
        dest.getParentFile().mkdirs();
        assertTrue(dest.createNewFile());
        // A fresh FileDownloader also sees the task as completed, so the check rests on the
        // manager's state and the file on disk, not on this instance's memory.
        assertTrue(new FileDownloader(app).isCompleted(id));
        // An id the manager doesn't know has no destination path.
        assertNull(downloader.getDestFilePath(id + 100));
        // An empty URL starts nothing and returns -1.
        assertEquals(-1, downloader.start(""));
    }

    @Test
    public void failureAndStopEndTheTask() {
        FileDownloader downloader = new FileDownloader(app);
        downloader.setDownloadCallback(callback);
        long id = downloader.start("http://localhost/b.zip");
        setStatus(id, DownloadManager.STATUS_FAILED);
        // A failed status reports "fail" on the next provider change.
        providerChanged();
        assertEquals("fail", events.get(0));

        long second = downloader.start("http://localhost/c.zip");
        downloader.setDownloadCallback(callback);
        // stop removes the task from the system manager, so neither its completion broadcast nor
        // later provider changes add events (the count stays 1).
        downloader.stop();
        // the task is removed from the system and nothing is reported any more
        assertNull(shadowManager.getRequest(second));
        completed(second);
        providerChanged();
        assertEquals(1, events.size());

        // a task removed from outside (cancelled from the notification) fails and ends too
        long third = downloader.start("http://localhost/d.zip");
        downloader.setDownloadCallback(callback);
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(third);
        // The removed task is reported as a failure once; the second provider change adds nothing,
        // showing that the task has ended.
        providerChanged();
        assertEquals("fail", events.get(1));
        providerChanged();
        assertEquals(2, events.size());
    }

    /** The provider's answer for a download whose file does not exist yet. */
    @Implements(DownloadManager.class)
    public static class NoLocalFile extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_URI});
            cursor.addRow(new Object[]{DownloadManager.STATUS_PENDING, null});
            return cursor;
        }
    }

    @Test
    @Config(shadows = NoLocalFile.class)
    public void aPendingDownloadHasNoPathYet() {
        // The id 1 is arbitrary, since the shadowed query ignores it; a pending task with no local
        // URI has no destination path.
        assertNull(new FileDownloader(app).getDestFilePath(1));
    }
}
