/*
 * Creates Weex components by type name on a live WXSDKInstance inside a WeexContainerActivity and
 * checks each one through its host Android view. The components are a nested linear layout that
 * moves with its list's nested scroll, a scan input, a slide view, a camera scan view, a web view
 * and a signature pad. setUp attaches a JsRecorder to the instance and hands the root host view to
 * the activity, so created components have a context and a sink for events and callbacks. Time
 * moves forward only by idling the main looper, which lets animations, posted work and camera
 * start-up finish before the assertions.
 */
package com.milavan.android.dynamic.weex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.H;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.W;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.feedUntilResult;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.frame;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.qr;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.android.dynamic.weex.activity.WeexContainerActivity;
import com.milavan.android.dynamic.widget.CameraScanView;
import com.milavan.android.dynamic.widget.UCWebView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w750dp-h1000dp-mdpi")
public class WXComponentsTest {
    private final JsRecorder js = new JsRecorder();
    private WXSDKInstance instance;

    private Application app;
    private WeexContainerActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(WeexContainerActivity.class).setup().get();
        instance = activity.getInstance();
        instance.setBridgeListener(js);
        // Calls the render listener's onViewCreated by hand, since no bundle is rendered in these
        // tests to trigger it.
        activity.onViewCreated(instance, instance.getRootComponent().getHostView());
    }

    /**
     * Builds a map from alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     */
    private static Map<String, Object> attrs(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Advances the paused main looper's clock by ms and runs what falls due, so delayed posts and
     * animations complete.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void nestedLayoutFollowsItsListsNestedScrollSnapsAndFlings() {
        WXComponent layout = instance.createComponent("WXNestedLinearLayout", null,
                attrs("minVisibleHeight", "100"));
        WXComponent list = instance.createComponent("WXNestedScrollList", (WXVContainer) layout, null);
        // 800 high, 100 of 750 design units stay visible on a 750 px wide screen: range 0..700
        layout.layout(0, 0, 750, 800);
        View host = layout.getHostView();
        assertEquals(0, ((ViewGroup.MarginLayoutParams) host.getLayoutParams()).rightMargin);
        FrameLayout swipe = ((BounceRecyclerView) list.getHostView()).getSwipeLayout();
        assertTrue(swipe.isNestedScrollingEnabled());

        // The nested scroll starts on the swipe layout inside the list's BounceRecyclerView, which
        // dispatches to the layout as its nested parent.
        assertTrue(swipe.startNestedScroll(View.SCROLL_AXIS_VERTICAL));
        int[] consumed = new int[2];
        // A dy of -300 is consumed in full and moves the host down to y 300.
        swipe.dispatchNestedPreScroll(0, -300, consumed, null);
        assertEquals(300f, host.getY(), 0.5f);
        assertEquals(-300, consumed[1]);
        // A further -1000 is cut off at the end of the range: y stops at 700, not 1300.
        swipe.dispatchNestedPreScroll(0, -1000, consumed, null);
        assertEquals(700f, host.getY(), 0.5f);
        // A dy of 500 moves it back up from 700 to 200.
        swipe.dispatchNestedPreScroll(0, 500, consumed, null);
        assertEquals(200f, host.getY(), 0.5f);
        swipe.stopNestedScroll();
        // Released at 200, the layout snaps back to 0 once the animation has run.
        idle(500);
        assertEquals(0f, host.getY(), 0.5f);

        swipe.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        // A fast -3000 pre-fling is taken by the layout and carries it to the far end, 700.
        assertTrue(swipe.dispatchNestedPreFling(0, -3000));
        idle(500);
        assertEquals(700f, host.getY(), 0.5f);
        // From 700, a dy of 250 moves it up as before, yet the release snaps it back to 700 rather
        // than to 0.
        swipe.dispatchNestedPreScroll(0, 250, consumed, null);
        swipe.stopNestedScroll();
        idle(500);
        assertEquals(700f, host.getY(), 0.5f);
    }

    @Test
    public void scanInputReportsScansAndKeepsTheKeyboardHidden() {
        // The trailing names are the events bound to the component, so it fires them to script.
        WXComponent input = instance.createComponent("WXScanInput", null, null, "return", "enter", "cchange");
        input.layout(0, 0, 750, 100);
        // Idling before the checks lets posted work from creation and layout finish.
        idle(500);
        EditText edit = (EditText) input.getHostView();
        // In scan mode the soft keyboard stays hidden on focus, and the field holds focus so
        // scanner input lands in it.
        assertFalse(edit.getShowSoftInputOnFocus());
        assertTrue(edit.hasFocus());

        // Scanned text arrives with a trailing newline; the newline is stripped, and return and
        // cchange fire with the bare value.
        edit.setText("LP0001\n");
        assertEquals("LP0001", edit.getText().toString());
        assertTrue(js.events.contains("return"));
        assertEquals("LP0001", js.eventParams.get(js.events.lastIndexOf("return")).getString("value"));
        assertEquals("LP0001", js.eventParams.get(js.events.lastIndexOf("cchange")).getString("value"));
        // An enter key press fires enter with the current text.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("LP0001", js.eventParams.get(js.events.lastIndexOf("enter")).getString("value"));

        // typing with the keyboard reports no scan
        js.events.clear();
        // showSoftInputWhenFocus true puts the field in keyboard mode, where text changes fire no
        // return.
        WXComponent typed = instance.createComponent("WXScanInput", null,
                attrs("showSoftInputWhenFocus", true), "return");
        typed.layout(0, 100, 750, 100);
        idle(500);
        EditText typedEdit = (EditText) typed.getHostView();
        assertTrue(typedEdit.getShowSoftInputOnFocus());
        typedEdit.setText("typed");
        assertFalse(js.events.contains("return"));

        // blur goes back to scan mode; focus takes the focus back
        instance.callComponentMethod(typed.getRef(), "blur", null);
        idle(500);
        assertFalse(typedEdit.hasFocus());
        assertFalse(typedEdit.getShowSoftInputOnFocus());
        typedEdit.setText("LP0002");
        assertTrue(js.events.contains("return"));
        // Moving the focus to the first field first makes the focus call below a real change.
        edit.requestFocus();
        instance.callComponentMethod(typed.getRef(), "focus", null);
        idle(500);
        assertTrue(typedEdit.hasFocus());
    }

    @Test
    public void slideFiresOnSuccessOnlyWhenEnabledAndResets() {
        // Created with enable false, the slide view fires nothing on a swipe.
        WXComponent slide = instance.createComponent("WXSlideView", null, attrs("text", "Slide", "enable", false));
        slide.layout(0, 0, 750, 100);
        idle(100);
        View view = slide.getHostView();
        swipe(view);
        assertTrue(js.events.isEmpty());
        instance.callComponentMethod(slide.getRef(), "reset", null);
        idle(500);
        assertEquals("slide_view", view.getContentDescription());

        ((WXSlideView) slide).setEnable(true);
        // Once enabled, a full swipe fires onSuccess; a second swipe before reset adds nothing.
        swipe(view);
        assertEquals("[onSuccess]", js.events.toString());
        swipe(view);
        assertEquals(1, js.events.size());
        // reset arms it again, so the next swipe fires a second onSuccess.
        instance.callComponentMethod(slide.getRef(), "reset", null);
        idle(500);
        swipe(view);
        assertEquals(2, js.events.size());
    }

    /**
     * Drags from x 20 to x 749 across the 750 wide view, the whole track, in three events 10 ms
     * apart.
     */
    private static void swipe(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 749, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 749, 50, 0));
    }

    @Test
    public void cameraScanAsksForTheCameraAndReportsScannedCodes() throws Exception {
        WXComponent scan = instance.createComponent("WXCameraScanView", null,
                attrs("scanHeight", "300", "scanMargin", "100"));
        // Creating the component requests the camera permission with request code 4100.
        assertEquals(4100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Layout and a short idle let the view open its camera, which is then read from the scan
        // controller.
        scan.layout(0, 0, 480, 640);
        idle(100);
        CameraScanView view = (CameraScanView) scan.getHostView();
        Camera camera = view.getScanController().getBqcScanService().getCamera();
        instance.callComponentMethod(scan.getRef(), "turnOnFlash", null);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        instance.callComponentMethod(scan.getRef(), "turnOffFlash", null);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // stopScan releases the camera; resumeScan opens a new one, so the camera is fetched again
        // afterwards.
        instance.callComponentMethod(scan.getRef(), "stopScan", null);
        assertTrue(shadowOf(camera).isReleased());

        instance.callComponentMethod(scan.getRef(), "resumeScan", null);
        idle(100);
        camera = view.getScanController().getBqcScanService().getCamera();
        // Feeds preview frames with a QR code at their centre until a result event reaches the
        // recorder.
        feedUntilResult(camera, frame(qr("LP0042"), false, W / 2, H / 2), js.events);
        assertEquals("onScanSuccess", js.events.get(0));
        assertEquals("LP0042", js.eventParams.get(0).getString("scanCode"));
        // a page may give decimal sizes
        instance.createComponent("WXCameraScanView", null, attrs("scanHeight", "300.5", "scanMargin", "100.5"));
    }

    @Test
    public void webViewLoadsItsSourceReportsPageEventsAndGoesBack() {
        // Binding pagestart and pagefinish makes the recorder collect both page events for every
        // load.
        WXComponent web = instance.createComponent("WXWebView", null, null, "pagestart", "pagefinish");
        UCWebView view = (UCWebView) web.getHostView();
        // Makes the shadow web view run the client callbacks of a successful load on each loadUrl,
        // so page events fire with no network.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        ((WXWebView) web).setSrc("https://example.com/a");
        idle(100);
        assertEquals("[pagestart, pagefinish]", js.events.toString());
        // Each pagefinish carries canGoBack; after the shadow is told it can go back, the second
        // finish (index 3) reports true.
        assertFalse(js.eventParams.get(1).getBooleanValue("canGoBack"));
        shadowOf(view).setCanGoBack(true);
        ((WXWebView) web).setSrc("https://example.com/b");
        idle(100);
        assertEquals("https://example.com/b", shadowOf(view).getLastLoadedUrl());
        assertTrue(js.eventParams.get(3).getBooleanValue("canGoBack"));
        // goBack on the component calls the web view's goBack once.
        instance.callComponentMethod(web.getRef(), "goBack", null);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // Destroying the instance detaches the web view from its parent.
        instance.onActivityDestroy();
        assertEquals(null, view.getParent());
    }

    @Test
    public void signatureIsSavedToAFileAndCleared() {
        WXComponent signature = instance.createComponent("WXSignatureView", null, null);
        signature.layout(0, 0, 300, 200);
        idle(100);
        View pad = signature.getHostView();
        // Draws one stroke, so the pad has something to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 90, 0));
        // The last element is the callback id 's'; the answer gives the saved file's path under
        // data.path.
        instance.callComponentMethod(signature.getRef(), "save", "[false,0,'s']");
        assertTrue(js.answer("s").getBooleanValue("success"));
        File file = new File(js.answer("s").getJSONObject("data").getString("path"));
        assertTrue(file.length() > 0);
        // The saved file is not empty and lives under the app's files directory.
        assertTrue(file.getPath().startsWith(app.getFilesDir().getPath()));
        // After clear and instance destruction the saved file no longer exists.
        instance.callComponentMethod(signature.getRef(), "clear", null);
        instance.onActivityDestroy();
        assertFalse(file.exists());
    }
}
