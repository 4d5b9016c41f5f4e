/*
 * Drives WeexContainerActivity under Robolectric along three paths. The first loads a page bundle
 * from a MockWebServer and refreshes after a failed load. The second answers a script's navigator
 * callback from the result of a page it pushed. The third routes key events to listeners a script
 * registered. Each test swaps a JsRecorder in as the instance's bridge listener, so the answers
 * and events the native side sends to script can be read back.
 */
package com.milavan.android.dynamic.weex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.weex.JsRecorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WeexContainerActivityTest {
    /**
     * Keeps what native code sends back to script: answers keyed by callback id, plus the events
     * fired.
     */
    private final JsRecorder js = new JsRecorder();
    /**
     * As a JUnit rule the server starts before each test and shuts down after it, so each test
     * gets its own queue of responses.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private WeexContainerActivity activity;

    /**
     * Starts the activity for biz code "main" with the given bundle url; setup() runs it through
     * create, start and resume before returning.
     */
    private WeexContainerActivity open(String url) {
        Intent intent = new Intent().putExtra("key_biz_code", "main").putExtra("key_weex_url", url);
        return Robolectric.buildActivity(WeexContainerActivity.class, intent).setup().get();
    }

    @Test
    public void rendersThePageAndRefreshesAfterAFailure() throws Exception {
        // The three responses are served in order: the first load, the refresh that fails with
        // 404, and the reload after tapping the tips.
        server.enqueue(new MockResponse().setBody("// bundle"));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("// bundle"));
        activity = open(server.url("/main/index.js").toString());
        // the loading dialog was shown and the rendered page closes it
        final Dialog loading = ShadowDialog.getLatestDialog();
        final ViewGroup container = activity.findViewById(R.id.weex_contaniner);
        // Loading is asynchronous, so the test runs the looper until the dialog closes rather than
        // asserting at once.
        JsRecorder.idleUntil(() -> !loading.isShowing());
        assertEquals(1, container.getChildCount());
        assertEquals("/main/index.js", server.takeRequest().getPath());

        final View tips = activity.findViewById(R.id.tv_tips);
        assertEquals(View.GONE, tips.getVisibility());
        // The refresh takes the queued 404, which shows the tips view.
        activity.refresh();
        JsRecorder.idleUntil(() -> tips.getVisibility() == View.VISIBLE);
        // Tapping the tips hides them and starts another load, which is served the third response.
        tips.performClick();
        assertEquals(View.GONE, tips.getVisibility());
        // Clearing the container first means the wait below can only end when the reload adds a
        // new child.
        container.removeAllViews();
        JsRecorder.idleUntil(() -> container.getChildCount() == 1);
        // Three requests were made: the first load, the failed refresh and the reload.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void aSuccessfulResultOfRequestOneAnswersTheNavigatorCallback() {
        activity = open(null);
        activity.getInstance().setBridgeListener(js);
        // The first push ends in RESULT_FAILURE and the second in RESULT_SUCCESS, both with the
        // same result data; only the success is answered.
        for (String callbackId : new String[]{"failed", "ok"}) {
            // The args are a JSON array holding the options object and the callback id the answer
            // is keyed by.
            activity.getInstance().callModuleMethod("WXNavigator", "push", "[{url:'http://h/b.js'},'" + callbackId + "']");
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(WeexContainerActivity.REQ_CODE_COMMON, next.requestCode);
            int resultCode = "ok".equals(callbackId) ? WeexContainerActivity.RESULT_SUCCESS : WeexContainerActivity.RESULT_FAILURE;
            shadowOf(activity).receiveResult(next.intent, resultCode,
                    new Intent().putExtra(WeexContainerActivity.KEY_RESULT_DATA, "picked"));
        }
        assertFalse(js.answers.containsKey("failed"));
        assertEquals("picked", js.answers.get("ok"));

        // a page that finishes with RESULT_OK and no result intent
        activity.getInstance().callModuleMethod("WXNavigator", "push", "[{url:'http://h/c.js'},'bare']");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        assertTrue(js.answers.containsKey("bare"));
    }

    @Test
    public void keyEventsGoToTheRegisteredScriptListeners() {
        activity = open(null);
        activity.getInstance().setBridgeListener(js);
        // 66 is KeyEvent.KEYCODE_ENTER; the second element is the callback id the key event is
        // answered under.
        activity.getInstance().callModuleMethod("WXKeyboardListener", "registerKeyDown", "[66,'down']");
        activity.getInstance().callModuleMethod("WXKeyboardListener", "registerKeyUp", "[66,'up']");
        // dispatchKeyEvent returns true when a script listener took the event; actions 0 and 1 are
        // ACTION_DOWN and ACTION_UP.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 66)));
        assertEquals(0, js.answer("down").getIntValue("action"));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 66)));
        assertEquals(66, js.answer("up").getIntValue("keyCode"));
        assertEquals(1, js.answer("up").getIntValue("action"));

        // Once unregistered, the down event goes unhandled and returns false; unRegisterAll then
        // clears the up listener too.
        activity.getInstance().callModuleMethod("WXKeyboardListener", "unRegisterKeyDown", "[66]");
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 66)));
        activity.getInstance().callModuleMethod("WXKeyboardListener", "unRegisterAll", null);
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 66)));
    }
}
