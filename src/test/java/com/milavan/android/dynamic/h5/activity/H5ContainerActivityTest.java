/*
 * Tests the web container activity end to end. It is launched with a URL extra, and the page side
 * is played by calling the WVJsBridge registered on its web view and then reading the script that
 * view evaluated last. setUp initializes AliMiddleWare and H5Manager before the activity is built.
 * Work queued on the main looper runs only when idle() drains it, so every bridge call and
 * lifecycle step is followed by idling before its result is read. Embed views are created through
 * the same bridge and are picked up as the web view's last child.
 */
package com.milavan.android.dynamic.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.frame;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.qr;
import static com.milavan.android.dynamic.widget.WidgetsTest.drag;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.view.View;

import com.milavan.android.dynamic.component.amap.map.MapMarkerIconCache;
import com.milavan.android.dynamic.h5.H5Constant;
import com.milavan.android.dynamic.h5.H5Manager;
import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.android.dynamic.widget.CameraScanView;
import com.milavan.android.dynamic.widget.SlideView;
import com.milavan.android.dynamic.widget.map.MapView;
import com.milavan.cnloginsdk.network.responseData.CnUserInfo;
import com.milavan.tmsx.middleware.AliMiddleWare;
import com.milavan.tmsx.middleware.component.account.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class H5ContainerActivityTest {

    /**
     * Sent as the KEY_H5_URL extra; the first test expects it to be the first URL the web view
     * loads.
     */
    private static final String URL = "https://h5.example.com/orders.html";

    private Application app;
    private ActivityController<H5ContainerActivity> controller;
    private H5ContainerActivity activity;
    private ShadowWebView web;
    /**
     * Counts the onLogin calls seen by the "probe" callback in the first test.
     */
    private int logins;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AliMiddleWare.initialize(AliMiddleWare.InitParam.create(app).logTag("lantun"));
        H5Manager.initialize(app, "LanTun/1.0");
        // setup() runs create, start and resume. The idle() after it runs what those steps queued,
        // such as the page load, before the fields are read.
        controller = Robolectric.buildActivity(H5ContainerActivity.class,
                new Intent(app, H5ContainerActivity.class).putExtra(H5Constant.KEY_H5_URL, URL)).setup();
        idle();
        activity = controller.get();
        // The shadow of mUCWebView records loaded URLs, evaluated scripts and the registered
        // JavaScript interfaces that the helpers below use.
        web = shadowOf(activity.mUCWebView);
    }

    @After
    public void tearDown() {
        // The "probe" callback lives in the UserManager singleton. Unregistering it keeps later
        // tests from counting into a field of this finished test.
        UserManager.getInstance().unregisterUserInfoCallback("probe");
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a plugin as the page does and returns the script the page gets back. */
    private String call(String name, String action, String params) {
        ((WVJsBridge) web.getJavascriptInterface(WVJsBridge.JS_NAME)).call(name, action, params, "t1");
        // Idling first lets any answer queued on the main looper run before it is read. "t1" is
        // the callback id that the expected answers carry.
        idle();
        // When a plugin answers nothing, this is whatever script ran before, and the naviTo check
        // below relies on that.
        return web.getLastEvaluatedJavascript();
    }

    /** Places an embed view as the page does and returns its view. */
    private View embed(String type, String id, String params) {
        ((WVJsBridge) web.getJavascriptInterface(WVJsBridge.JS_NAME)).createEmbedView(type, id, params);
        idle();
        // The new embed view is taken to be the last child added to the web view.
        return activity.mUCWebView.getChildAt(activity.mUCWebView.getChildCount() - 1);
    }

    @Test
    public void signsInLoadsThePageAndDrivesTheTitleBar() {
        assertEquals(URL, web.getLastLoadedUrl());
        // The user agent given to H5Manager.initialize is appended after a space.
        assertTrue(activity.mUCWebView.getUserAgentString().endsWith(" LanTun/1.0"));

        web.getWebChromeClient().onReceivedTitle(activity.mUCWebView, "Orders");
        assertEquals("Orders", activity.mTitleText.getText().toString());
        web.getWebChromeClient().onProgressChanged(activity.mUCWebView, 100);
        // With no back history, the back button stays hidden and the close button shows once
        // progress reaches 100.
        assertEquals(View.GONE, activity.mTitleBtnBack.getVisibility());
        assertEquals(View.VISIBLE, activity.mTitleBtnClose.getVisibility());
        web.setCanGoBack(true);
        // Once canGoBack is set, a fresh run of progress from 50 to 100 follows, and after it the
        // back button shows.
        web.getWebChromeClient().onProgressChanged(activity.mUCWebView, 50);
        web.getWebChromeClient().onProgressChanged(activity.mUCWebView, 100);
        assertEquals(View.VISIBLE, activity.mTitleBtnBack.getVisibility());

        // While the web view has history, both the title back button and the system back go back
        // in the page, giving two goBack calls with the activity still open.
        activity.mTitleBtnBack.performClick();
        activity.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.mTitleBtnMore.performClick();
        // The more button reaches the page as a TBNaviBar.moreItem.clicked event in an evaluated
        // script.
        assertTrue(web.getLastEvaluatedJavascript().contains("\"TBNaviBar.moreItem.clicked\""));

        // the session is renewed before it expires; the page is not loaded again
        UserManager.getInstance().registerUserInfoCallback("probe", new UserManager.UserManagerCallback() {
            public void onLogin(boolean bOk, int errorCode, String errorMessage) {
                logins++;
            }

            public void onGetUserInfo(boolean bOk, CnUserInfo cnUserInfo) {
            }

            public void onLogout(boolean bOk, int errorCode, String errorMessage) {
            }
        });
        activity.mUCWebView.loadUrl("about:blank");
        // 119 * 60 + 50 = 7190 seconds of looper time runs every delayed task due by then, and
        // exactly one login falls inside that span.
        shadowOf(Looper.getMainLooper()).idleFor(119 * 60 + 50, TimeUnit.SECONDS);
        assertEquals(1, logins);
        assertEquals("about:blank", web.getLastLoadedUrl());

        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        web.setCanGoBack(false);
        // After the pause, back with no history finishes the activity instead of going back.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.stop().destroy();
        assertTrue(web.wasDestroyCalled());
        // On destroy the web view is destroyed and also removed from mContainer.
        assertEquals(0, activity.mContainer.getChildCount());
    }

    @Test
    public void aPageClosedBeforeItsLoginAnswersLoadsNothing() {
        // Only create() runs before destroy, so the activity is never resumed and is already gone
        // when the login below completes.
        ActivityController<H5ContainerActivity> closed = Robolectric.buildActivity(H5ContainerActivity.class,
                new Intent(app, H5ContainerActivity.class).putExtra(H5Constant.KEY_H5_URL, URL)).create();
        closed.destroy();
        // the login round trip ends only now
        UserManager.getInstance().login();
        idle();
        // mMainHandler is read by reflection; message 7001 must not be pending on the destroyed
        // activity.
        assertFalse(ReflectionHelpers.<Handler>getField(closed.get(), "mMainHandler").hasMessages(7001));
    }

    @Test
    public void pluginsAnswerThePage() {
        String js = call("MyWebAppInterface", "setNaviBarMoreItem", "{\"name\":\"More\"}");
        // A success answer calls window.WindVane.onSuccess with the callback id and ret
        // HY_SUCCESS, guarded by a check that window.WindVane exists.
        assertEquals("window.WindVane&&window.WindVane.onSuccess(\"t1\",{\"ret\":\"HY_SUCCESS\"})", js);
        assertEquals(View.VISIBLE, activity.mTitleBtnMore.getVisibility());
        assertEquals("More", activity.mTitleBtnMore.getText().toString());
        // Without a name, the same action answers onFailure.
        assertTrue(call("MyWebAppInterface", "setNaviBarMoreItem", "{}").contains("onFailure(\"t1\""));

        js = call("LTWVPApplicationInfoReader", "appVersion", "{}");
        // The script is passed as the assertion message so that a failure shows what the page got.
        assertTrue(js, js.contains("\"app_version\":\"1.0.0\""));

        assertTrue(call("RouterPlugin", "open", "{\"url\":\"lantun://home?a=1\"}").contains("onSuccess"));
        // RouterPlugin starts an ACTION_VIEW intent from the application with the given URL as its
        // data. A call without a url answers onFailure.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("lantun://home?a=1", intent.getDataString());
        assertTrue(call("RouterPlugin", "open", "{}").contains("onFailure"));

        // the navigation waits for a location fix, which never comes here; nothing is answered
        js = web.getLastEvaluatedJavascript();
        assertEquals(js, call("MyNaviWVPlugin", "naviTo", "{\"lat\":\"30.2\",\"lng\":\"120.1\"}"));
        // An action the plugin does not know answers with HY_NO_HANDLER.
        assertTrue(call("MyNaviWVPlugin", "route", "{}").contains("HY_NO_HANDLER"));

        // pop answers success and then finishes the activity.
        assertTrue(call("MyWebAppInterface", "pop", "{}").contains("onSuccess"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slideViewReportsSlidesAndResets() {
        // An enable value of "1" still leaves the slide view disabled, while "TRUE" below enables
        // it.
        assertFalse(embed("slideView", "s0", "{\"enable\":\"1\"}").isEnabled());
        View slide = embed("slideView", "s1", "{\"text\":\"Slide to sign\",\"enable\":\"TRUE\"}");
        assertTrue(slide instanceof SlideView);
        // Measured and laid out at 300 by 60 so that drag has a width to slide across.
        slide.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        slide.layout(0, 0, 300, 60);
        // A drag from x 10 to 400, past the 300-pixel width, is reported to the page as an
        // eventSlide DOM event whose param is {"result":true}.
        drag(slide, 10, 400);
        assertTrue(web.getLastEvaluatedJavascript().contains(
                "initEvent(\"eventSlide\",true,true);e.param=JSON.parse(\"{\\\"result\\\":true}\")"));
        drag(slide, 10, 400);
        assertTrue(call("s1", "reset", "{}").contains("onSuccess"));
        // After reset, a drag that stops at x 100, a third of the width, reports {"result":false}.
        drag(slide, 10, 100);
        assertTrue(web.getLastEvaluatedJavascript().contains("{\\\"result\\\":false}"));
        assertTrue(call("s1", "shake", "{}").contains("HY_NO_HANDLER"));
    }

    @Test
    public void cameraScanViewScansToThePageAndFollowsTheScreen() throws Exception {
        // Camera permission is granted before embedding, so the scan view can open the camera at
        // once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraScanView scan = (CameraScanView) embed("cameraScanView", "c1", "{\"scanMargin\":100,\"scanHeight\":300}");
        Camera camera = scan.getScanController().getBqcScanService().getCamera();
        assertTrue(call("c1", "setFlash", "{\"enable\":true}").contains("onSuccess"));
        // setFlash with enable true puts the camera into torch mode.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // The frame built by ScanFrames is expected to decode to SITE-7, as the assertion below
        // checks.
        byte[] qr = frame(qr("SITE-7"), false, 320, 240);
        ShadowCamera preview = shadowOf(camera);
        // The frame is fed again on each poll until a scanResult script has been evaluated.
        // idleUntil drains the main looper between polls and fails after ten seconds.
        JsRecorder.idleUntil(() -> {
            boolean scanned = web.getLastEvaluatedJavascript().contains("scanResult");
            if (!scanned) {
                preview.invokePreviewCallback(qr);
            }
            return scanned;
        });
        assertTrue(web.getLastEvaluatedJavascript().contains(
                "initEvent(\"scanResult\",true,true);e.param=JSON.parse(\"{\\\"scanCode\\\":\\\"SITE-7\\\"}\")"));

        // freeze releases the camera. active then opens a new one, so the camera is fetched again.
        call("c1", "freeze", "{}");
        assertTrue(shadowOf(camera).isReleased());
        call("c1", "active", "{}");
        camera = scan.getScanController().getBqcScanService().getCamera();
        // Pausing the activity releases the camera, and resuming opens a different Camera
        // instance.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        Camera live = scan.getScanController().getBqcScanService().getCamera();
        assertNotSame(camera, live);
        // Destroying the activity releases the camera that resume opened.
        controller.destroy();
        assertTrue(shadowOf(live).isReleased());
    }

    @Test
    public void cameraScanViewTakesDecimalSizesAndOutlivesItsPermissionDialog() {
        // Sizes of 100.5 and 300.5 still yield a CameraScanView, so the sizes need not be
        // integers.
        assertTrue(embed("cameraScanView", "c2", "{\"scanMargin\":100.5,\"scanHeight\":300.5}") instanceof CameraScanView);
        // the page drops the scanner while the camera dialog is shown; the user answers later
        ((WVJsBridge) web.getJavascriptInterface(WVJsBridge.JS_NAME)).destroyEmbedViews();
        // No permission was granted here, so request 4100 is answered after the embed views are
        // gone. The activity's pending listener must end up null.
        activity.onRequestPermissionsResult(4100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ReflectionHelpers.getField(activity, "mPermissionRequestListener"));
    }

    @Test
    public void mapViewTakesPassPoints() {
        MapView map = (MapView) embed("mapView", "m1", "{}");
        // MapMarkerIconCache's font sizing never ends under legacy graphics: its site icons are given
        List<Bitmap> icons = ReflectionHelpers.getField(MapMarkerIconCache.getInstance(), "mSiteIconList");
        // The cache list is topped up to at least two 4 by 4 bitmaps.
        while (icons.size() < 2) {
            icons.add(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }
        assertTrue(call("m1", "setPassPoints",
                "{\"points\":[{\"lat\":30.1,\"lng\":120.1},{\"lat\":30.2,\"lng\":120.2}]}").contains("onSuccess"));
        // Two points give two markers. An empty list is accepted, while a point without lat and a
        // text that is not JSON both answer onFailure.
        assertEquals(2, ReflectionHelpers.<List<?>>getField(map, "mMarkerList").size());
        assertTrue(call("m1", "setPassPoints", "{\"points\":[]}").contains("onSuccess"));
        assertTrue(call("m1", "setPassPoints", "{\"points\":[{\"lng\":120.1}]}").contains("onFailure"));
        assertTrue(call("m1", "setPassPoints", "[").contains("onFailure"));
    }

    @Test
    public void phoneCallAsksForThePermission() {
        call("PhonePlugin", "call", "{\"phoneNumber\":\"10086\"}");
        // Without the permission, the plugin asks for CALL_PHONE with request code 4099 instead of
        // calling.
        assertEquals(4099, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(4099, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // A denial answers the pending "t1" callback with onFailure, carrying the plugin's message
        // as ret.
        assertTrue(web.getLastEvaluatedJavascript().contains("onFailure(\"t1\",{\"ret\":\"电话权限申请失败\"})"));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the call answers success at once and starts ACTION_CALL
        // for tel:10086 from the activity.
        assertTrue(call("PhonePlugin", "call", "{\"phoneNumber\":\"10086\"}").contains("onSuccess"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }
}
