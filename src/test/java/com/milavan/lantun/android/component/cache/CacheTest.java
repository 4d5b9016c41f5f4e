/*
 * Tests of FileCache, an LRU memory cache in front of a disk store; of ImageCache, which decodes
 * files into ImageViews off the main thread and serves repeat requests from memory; and of
 * WorkerThread's posting order. The image tests copy the app's PNG resources into temporary files
 * and wait with JsRecorder.idleUntil until the decoded bitmap is shown. bitmapOf gives the bitmap
 * an ImageView shows, or null when it shows none.
 */
package com.milavan.lantun.android.component.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.lantun.android.component.WorkerThread;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileCacheKeepsValuesInMemoryAndOnDisk() {
        FileCache cache = FileCache.getInstance();
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        // A value read back with the wrong class, or under a missing key, comes back null rather
        // than throwing.
        cache.put("name", "lantun");
        cache.put("list", list);
        assertEquals("lantun", cache.get("name", String.class));
        assertEquals(list, cache.getList("list", String.class));
        assertNull(cache.get("name", Long.class));
        assertNull(cache.get("missing", String.class));

        // with the memory cache emptied the values come back from the disk
        LruCache<?, ?> memory = ReflectionHelpers.getField(cache, "mMemoryCache");
        memory.evictAll();
        assertEquals("lantun", cache.get("name", String.class));
        assertEquals(list, cache.getList("list", String.class));

        // After remove the key reads null, and after clear the remaining key does too.
        cache.remove("name");
        assertNull(cache.get("name", String.class));
        cache.clear();
        assertNull(cache.getList("list", String.class));
    }

    @Test
    public void imageCacheDecodesOnceThenServesFromMemory() throws Exception {
        File file = tmp.newFile("logo.png");
        // The path is relative to the working directory of the test run.
        Files.copy(Paths.get("src/main/res/drawable/login_logo.png"), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ImageCache cache = new ImageCache();
        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        // The decode runs off the main thread, so the view stays empty until idleUntil sees the
        // bitmap.
        cache.loadImage(first, file.getPath(), 10, 10);
        JsRecorder.idleUntil(() -> bitmapOf(first) != null);
        Bitmap bitmap = bitmapOf(first);
        assertNotNull(bitmap);

        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        cache.loadImage(second, file.getPath(), 10, 10);
        // The second view gets the same Bitmap instance at once, without waiting: a memory hit.
        assertSame(bitmap, bitmapOf(second));
        // An empty path clears the view's image.
        cache.loadImage(second, "", 10, 10);
        assertNull(bitmapOf(second));
    }

    @Test
    public void reusedViewShowsItsLatestPathOnly() throws Exception {
        File early = tmp.newFile("early.png");
        File latest = tmp.newFile("latest.png");
        File other = tmp.newFile("other.png");
        Files.copy(Paths.get("src/main/res/drawable/common_fail.png"), early.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("src/main/res/drawable/common_success.png"), latest.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("src/main/res/drawable/login_logo.png"), other.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ImageCache cache = new ImageCache();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        cache.loadImage(view, latest.getPath(), 10, 10);
        JsRecorder.idleUntil(() -> bitmapOf(view) != null);
        Bitmap shown = bitmapOf(view);

        // the view is reused: a decode starts for one path, then the cached one is asked for
        cache.loadImage(view, early.getPath(), 10, 10);
        cache.loadImage(view, latest.getPath(), 10, 10);
        // decodes run one after another, so this one finishes after the early one
        ImageView probe = new ImageView(RuntimeEnvironment.getApplication());
        // This decode is queued after the early one, so once the probe shows its image the early
        // decode has finished too.
        cache.loadImage(probe, other.getPath(), 10, 10);
        JsRecorder.idleUntil(() -> bitmapOf(probe) != null);
        // The view still shows the bitmap of its latest path.
        assertSame(shown, bitmapOf(view));
    }

    private static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void workerThreadRunsPostedWorkInOrder() throws Exception {
        // Synchronized because the worker thread appends while the test thread later reads.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch done = new CountDownLatch(3);
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            WorkerThread.getInstance().postRunnable(new Runnable() {
                @Override
                public void run() {
                    order.add(n);
                    done.countDown();
                }
            });
        }
        // On a timeout await returns false instead of throwing, so a lost task shows up as a
        // shorter list in the assertion below.
        done.await(5, TimeUnit.SECONDS);
        // Tasks run in the order they were posted: 1, 2, 3.
        assertEquals(Arrays.asList(1, 2, 3), order);
    }
}
