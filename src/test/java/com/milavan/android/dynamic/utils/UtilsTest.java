/*
 * Checks small utilities: SharedPreUtil storage, KeyboardUtil's delayed show and hide,
 * OkHttpUtil's form POST both blocking and with a callback, and JsonUtil's format check. The HTTP
 * test queues two answers on a MockWebServer rule, which serves them in order, so the blocking
 * call gets "sync" and the callback gets "async".
 */
package com.milavan.android.dynamic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void sharedPreUtilStoresReadsAndRemoves() {
        SharedPreUtil sp = SharedPreUtil.getInstance();
        sp.saveStorage("s", "v");
        sp.saveStorage("i", 3);
        // the singleton keeps the application of the test that first made it
        assertEquals("v", sp.getStringStorage("s"));
        assertEquals(3, sp.getIntStorage("i"));
        // a null value and removeStorage delete the key
        sp.saveStorage("s", (String) null);
        sp.removeStorage("i");
        // After the deletes, the reads return the defaults: an empty string and 0.
        assertEquals("", sp.getStringStorage("s"));
        assertEquals(0, sp.getIntStorage("i"));
    }

    @Test
    public void keyboardShowsAfterDelayAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        KeyboardUtil.showKeyboard(edit, true);
        // Right after the call nothing is shown. The keyboard opens only once the main looper has
        // run for SHOW_KEYBOARD_DELAY_TIME milliseconds.
        assertFalse(shadowOf(imm).isSoftInputVisible());
        ShadowLooper.idleMainLooper(KeyboardUtil.SHOW_KEYBOARD_DELAY_TIME, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        KeyboardUtil.hideKeyboard(edit);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void okHttpPostsFormsSyncAndAsync() throws Exception {
        server.enqueue(new MockResponse().setBody("sync"));
        server.enqueue(new MockResponse().setBody("async"));
        Map<String, String> params = new HashMap<>();
        params.put("name", "张三");
        params.put("skip", null); // left out
        String url = server.url("/api").toString();
        // try-with-resources closes the Response and with it the body. The blocking form returns
        // the response itself.
        try (Response response = OkHttpUtil.http(url, params, "tag")) {
            assertEquals("sync", response.body().string());
        }
        RecordedRequest request = server.takeRequest();
        // The name value is sent percent-encoded from its UTF-8 bytes, and the null-valued skip
        // field does not appear in the body at all.
        assertEquals("POST name=%E5%BC%A0%E4%B8%89", request.getMethod() + " " + request.getBody().readUtf8());

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> body = new AtomicReference<>();
        // An empty map and a null tag are accepted. The callback may run on another thread, so the
        // test waits on a latch for up to ten seconds.
        OkHttpUtil.http(url, new HashMap<String, String>(), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure also counts down so that a network error ends the wait. body then
                // stays null and the assertion below fails.
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body.set(response.body().string());
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("async", body.get());
    }

    @Test
    public void jsonFormatIsRecognised() {
        assertTrue(JsonUtil.isJsonFormat("{\"a\":1}"));
        // An unclosed object is rejected.
        assertFalse(JsonUtil.isJsonFormat("{a:"));
    }
}
