/*
 * Exercises the process-wide OssWrapper client against a MockWebServer standing in for the object
 * store: synchronous upload and download, their failure paths, and the async variants that report
 * through a DownloadCallback. The endpoint and the online key and secret are system properties set
 * before any test uses the client. setUp drains leftover requests and makes a fresh temp directory
 * for each test. Request lines are checked to carry the bucket as the first path segment, and the
 * Authorization header to start with OSS and the key.
 */
package com.milavan.tmsx.middleware.component.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The served OSS SDK against a MockWebServer playing the store (release build: online bucket). */
@RunWith(RobolectricTestRunner.class)
public class OssWrapperTest {

    // OssWrapper is one client per process, fixed at first use: one store for the whole class.
    private static final MockWebServer sStore = new MockWebServer();
    /**
     * New for each test, so names such as up.txt and plain can be reused across tests without
     * clashing.
     */
    private File mDir;

    @BeforeClass
    public static void startStore() throws Exception {
        sStore.start();
        // Only host and port are given; the asserted request lines show the bucket in the path,
        // not in the host.
        System.setProperty("oss.endpoint", "http://localhost:" + sStore.getPort());
        System.setProperty("securityguard.extra.oss_key_online", "key1");
        System.setProperty("securityguard.extra.oss_secret_online", "secret1");
    }

    @AfterClass
    public static void stopStore() throws Exception {
        sStore.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        while (sStore.takeRequest(10, TimeUnit.MILLISECONDS) != null) {
            // requests of earlier tests
        }
        mDir = Files.createTempDirectory("oss").toFile();
    }

    private File file(String name, String text) throws Exception {
        File f = new File(mDir, name);
        // The stream is closed before the file is returned, so an upload reads the full text.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void putAndGetAgainstTheStore() throws Exception {
        // The store answers the PUT with an ETag header and an empty 200 body.
        sStore.enqueue(new MockResponse().setHeader("ETag", "\"e1\""));
        assertTrue(OssWrapper.getInstance().uploadFile(file("up.txt", "waybill").getPath(), "sign/1.txt"));
        RecordedRequest put = sStore.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PUT /ylpt-upload-prd-hz/sign/1.txt HTTP/1.1", put.getRequestLine());
        assertEquals("waybill", put.getBody().readUtf8());
        // Only the prefix with the key id is fixed; the rest of the header is the signature.
        assertTrue(put.getHeader("Authorization").startsWith("OSS key1:"));

        sStore.enqueue(new MockResponse().setBody("stored bytes"));
        // The new/dir parents do not exist yet; the true result and the file's content show
        // downloadFile created them.
        File dest = new File(mDir, "new/dir/down.txt");
        assertTrue(OssWrapper.getInstance().downloadFile(dest.getPath(), "sign/1.txt"));
        assertEquals("GET /ylpt-upload-prd-hz/sign/1.txt HTTP/1.1", sStore.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
        assertEquals("stored bytes", read(dest));
    }

    @Test
    public void failedTransfersReportFalse() throws Exception {
        // Store error codes with an XML error body make upload and download return false rather
        // than throw.
        sStore.enqueue(new MockResponse().setResponseCode(403).setBody("<Error><Code>AccessDenied</Code></Error>"));
        assertFalse(OssWrapper.getInstance().uploadFile(file("up.txt", "x").getPath(), "a.txt"));

        sStore.enqueue(new MockResponse().setResponseCode(404).setBody("<Error><Code>NoSuchKey</Code></Error>"));
        assertFalse(OssWrapper.getInstance().downloadFile(new File(mDir, "d.txt").getPath(), "none.txt"));

        // the answer arrives but cannot be written: the parent is a plain file
        sStore.enqueue(new MockResponse().setBody("data"));
        // file("plain", "") makes an empty regular file, and d.txt is placed under it, so no
        // parent directory can be made for the target.
        File blocked = new File(file("plain", "").getPath(), "d.txt");
        assertFalse(OssWrapper.getInstance().downloadFile(blocked.getPath(), "a.txt"));
    }

    /** Records an async outcome. */
    private static class Outcome implements OssWrapper.DownloadCallback {
        /**
         * Counted down once by whichever callback runs, so await returns after the first outcome
         * and result can be read.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String result;

        @Override
        public void onSuccess(String filePath, String objectKey) {
            // Records the object key only, not the local file path.
            result = "ok " + objectKey;
            done.countDown();
        }

        @Override
        public void onFail() {
            result = "fail";
            done.countDown();
        }
    }

    @Test
    public void asyncCallsReportToTheCallback() throws Exception {
        Outcome upload = new Outcome();
        Outcome download = new Outcome();
        sStore.enqueue(new MockResponse().setHeader("ETag", "\"e2\""));
        OssWrapper.getInstance().uploadFileAsync(file("a.txt", "async").getPath(), "k/a.txt", upload);
        // The upload's request is taken before the 404 is queued, so the upload gets the ETag
        // answer and the download the 404.
        assertEquals("async", sStore.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        sStore.enqueue(new MockResponse().setResponseCode(404).setBody("<Error><Code>NoSuchKey</Code></Error>"));
        OssWrapper.getInstance().downloadFileAsync(new File(mDir, "b.txt").getPath(), "k/b.txt", download);
        // Both latches are awaited, so the order in which the two callbacks fire does not matter.
        assertTrue(upload.done.await(10, TimeUnit.SECONDS) && download.done.await(10, TimeUnit.SECONDS));
        assertEquals("ok k/a.txt", upload.result);
        assertEquals("fail", download.result);

        // the answer arrives but cannot be written: the parent is a plain file
        Outcome blocked = new Outcome();
        sStore.enqueue(new MockResponse().setBody("data"));
        // Same blocked parent as the synchronous case; the failure comes back through onFail.
        OssWrapper.getInstance().downloadFileAsync(new File(file("plain", "").getPath(), "c.txt").getPath(), "k/c.txt", blocked);
        assertTrue(blocked.done.await(10, TimeUnit.SECONDS));
        assertEquals("fail", blocked.result);
    }
}
