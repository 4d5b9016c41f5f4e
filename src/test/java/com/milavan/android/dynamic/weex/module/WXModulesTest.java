/*
 * Calls each native module the way script would, through callModuleMethod with a JSON argument
 * array whose last element is usually the callback id. Each test then reads the answer the
 * JsRecorder keeps under that id. The modules covered are storage, barcode and QR rendering, the
 * navigator, the mtop gateway, app and device info, dialogs and toasts, phone calls, photos and
 * login. setUp opens a WeexContainerActivity by router key for biz "main" and attaches the
 * recorder. The navigator and app-info tests also register biz "main" at version 1.0.0 with
 * RouterManager, which the resolved url and the version answer come from. Modules that answer
 * later are awaited with JsRecorder.idleUntil before their answers are read.
 */
package com.milavan.android.dynamic.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.RouterManager;
import com.milavan.android.dynamic.data.BizInfo;
import com.milavan.android.dynamic.h5.activity.H5ContainerActivity;
import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.android.dynamic.weex.activity.WeexContainerActivity;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WXModulesTest {
    private final JsRecorder js = new JsRecorder();
    private Application app;
    private WeexContainerActivity activity;
    private WXSDKInstance instance;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = open("pages/a.js");
        instance = activity.getInstance();
        instance.setBridgeListener(js);
    }

    /**
     * Unlike the activity test, passes a router key rather than a bundle url.
     */
    private static WeexContainerActivity open(String routerKey) {
        Intent intent = new Intent().putExtra("key_biz_code", "main").putExtra("key_router_key", routerKey);
        return Robolectric.buildActivity(WeexContainerActivity.class, intent).setup().get();
    }

    /**
     * Reads the answer straight after the call with no looper idling, so it suits only modules
     * that answer during the call itself.
     */
    private JSONObject call(String module, String method, String args, String callbackId) {
        instance.callModuleMethod(module, method, args);
        return js.answer(callbackId);
    }

    @Test
    public void storageSetsGetsAndRemoves() {
        // WXLog.debug gives no answer; the call only has to not throw.
        instance.callModuleMethod("WXLog", "debug", "['page','hello']");
        // setItem takes the key, the value and the callback id.
        assertTrue(call("WXStorage", "setItem", "['k','v','1']", "1").getBooleanValue("success"));
        assertEquals("v", call("WXStorage", "getItem", "['k','2']", "2").getString("data"));
        // removeItem's answer is not read; the getItem that follows shows the key is gone.
        instance.callModuleMethod("WXStorage", "removeItem", "['k','3']");
        JSONObject missing = call("WXStorage", "getItem", "['k','4']", "4");
        assertFalse(missing.getBooleanValue("success"));
        // A missing key answers success false with code "-1".
        assertEquals("-1", missing.getString("code"));
        // An empty value is refused with success false.
        assertFalse(call("WXStorage", "setItem", "['k','','5']", "5").getBooleanValue("success"));
    }

    @Test
    public void barCodeAndQrCodeDecodeToTheirContent() throws Exception {
        call("WXBarCode", "createQrCode", "[{content:'LT-QR-1',width:200,height:200},'q']", "q");
        assertEquals("LT-QR-1", decode(js.answer("q").getString("data")));
        call("WXBarCode", "createBarcode", "[{content:'LT12345',width:400,height:120},'b']", "b");
        assertEquals("LT12345", decode(js.answer("b").getString("data")));
    }

    private static String decode(String path) throws Exception {
        assertTrue(path.startsWith("path://"));
        BufferedImage image = ImageIO.read(new File(path.substring("path://".length())));
        int w = image.getWidth();
        int h = image.getHeight();
        // getRGB gives packed ARGB ints in row-major order with a scan width of w, the layout
        // RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        return new MultiFormatReader().decode(bitmap).getText();
    }

    @Test
    public void navigatorPushesPopsRemovesAndRefreshes() {
        // The weex url built by push includes the biz version, so the "main" biz has to be
        // registered first.
        RouterManager.getInstance().initialize(app, Collections.singletonList(new BizInfo("main", "1.0.0")));
        // A push with no url is answered with an error message in the message field.
        assertEquals("url不能为空", call("WXNavigator", "push", "[{type:'h5'},'e']", "e").getString("message"));

        // type h5 opens H5ContainerActivity for a result with request code 1.
        instance.callModuleMethod("WXNavigator", "push", "[{type:'h5',url:'https://h/p.html'},'h']");
        ShadowActivity.IntentForResult h5 = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, h5.requestCode);
        assertEquals(H5ContainerActivity.class.getName(), h5.intent.getComponent().getClassName());
        // A relative url resolves under biz and version, so pages/b.js becomes a url ending in
        // /main/1.0.0/pages/b.js; closeSelf finishes the current activity.
        instance.callModuleMethod("WXNavigator", "push", "[{url:'pages/b.js',closeSelf:true},null]");
        Intent weex = shadowOf(activity).getNextStartedActivity();
        assertEquals("main", weex.getStringExtra("key_biz_code"));
        assertTrue(weex.getStringExtra("key_weex_url").endsWith("/main/1.0.0/pages/b.js"));
        assertTrue(activity.isFinishing());

        WeexContainerActivity second = open("pages/b.js");
        // pop sets RESULT_OK, puts data under key_result_data and finishes the page.
        second.getInstance().callModuleMethod("WXNavigator", "pop", "[{data:'done',animated:true}]");
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals("done", shadowOf(second).getResultIntent().getStringExtra("key_result_data"));
        assertTrue(second.isFinishing());

        WeexContainerActivity third = open("pages/c.js");
        // remove given the page's own router key finishes that page.
        third.getInstance().callModuleMethod("WXNavigator", "remove", "[['pages/c.js']]");
        assertTrue(third.isFinishing());
        WeexContainerActivity fourth = open("pages/d.js");
        WXSDKInstance before = fourth.getInstance();
        // refresh replaces the instance, so getInstance returns a different object afterwards.
        before.callModuleMethod("WXNavigator", "refresh", null);
        assertNotSame(before, fourth.getInstance());
    }

    @Test
    public void mtopAnswersWithTheGatewaysResult() throws Exception {
        // Started by hand rather than as a rule, so its url can go into the mtop.gateway property
        // before any request is made.
        MockWebServer server = new MockWebServer();
        server.start();
        // Points the gateway at the mock server; the finally block clears it, so later tests see
        // no override.
        System.setProperty("mtop.gateway", server.url("/gw").toString());
        try {
            // The part of the ret entry before "::" decides the answer: SUCCESS answers success,
            // while FAIL_BIZ_NO_ORDER answers failure with that text as the code.
            server.enqueue(new MockResponse().setBody("{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"id\":\"42\"}}"));
            server.enqueue(new MockResponse().setBody("{\"ret\":[\"FAIL_BIZ_NO_ORDER::no order\"],\"data\":{}}"));
            instance.callModuleMethod("WXMtop", "request", "[{method:'mtop.order.get',v:'1.0',businessParam:{id:'42'}},'ok']");
            JsRecorder.idleUntil(() -> js.answers.containsKey("ok"));
            assertTrue(js.answer("ok").getBooleanValue("success"));
            assertEquals("42", js.answer("ok").getJSONObject("data").getString("id"));
            // The request path is the gateway path, then the API name, then its version.
            assertTrue(server.takeRequest().getPath().startsWith("/gw/mtop.order.get/1.0"));

            instance.callModuleMethod("WXMtop", "request", "[{method:'mtop.order.get',v:'1.0',reqMethod:'POST'},'no']");
            JsRecorder.idleUntil(() -> js.answers.containsKey("no"));
            assertFalse(js.answer("no").getBooleanValue("success"));
            assertEquals("FAIL_BIZ_NO_ORDER", js.answer("no").getString("code"));
            assertEquals("POST", server.takeRequest().getMethod());

            // A success reply with no data field answers success with data null.
            server.enqueue(new MockResponse().setBody("{\"ret\":[\"SUCCESS::ok\"]}"));
            instance.callModuleMethod("WXMtop", "request", "[{method:'mtop.order.close',v:'1.0'},'bare']");
            JsRecorder.idleUntil(() -> js.answers.containsKey("bare"));
            assertTrue(js.answer("bare").getBooleanValue("success"));
            assertNull(js.answer("bare").get("data"));
        } finally {
            System.clearProperty("mtop.gateway");
            server.shutdown();
        }
    }

    @Test
    public void appInfoAndNavi() throws Exception {
        RouterManager.getInstance().initialize(app, Collections.singletonList(new BizInfo("main", "1.0.0")));
        // getWeexVersion answers the version registered for the named biz.
        assertEquals("1.0.0", call("WXAppUtils", "getWeexVersion", "['main','wv']", "wv").getString("data"));
        assertEquals(AppUtil.getVersionName(app), call("WXAppUtils", "getNativeVersion", "['nv']", "nv").getString("data"));
        assertEquals(AppUtil.getAppName(), call("WXAppUtils", "getAppName", "['an']", "an").getString("data"));
        // In this test setup getDebugMode answers false and getEnv answers ONLINE.
        assertFalse(call("WXAppUtils", "getDebugMode", "['dm']", "dm").getBooleanValue("data"));
        assertEquals("ONLINE", call("WXAppUtils", "getEnv", "['env']", "env").getString("data"));

        JSONObject device = call("WXAppInfo", "getDeviceInfo", "['d']", "d").getJSONObject("data");
        assertEquals(app.getPackageName(), device.getString("packageName"));
        assertEquals(AppUtil.getVersionName(app), device.getString("appVersion"));
        // getNetworkInfo answers later, so the test waits until the answer shows up.
        instance.callModuleMethod("WXAppInfo", "getNetworkInfo", "['n']");
        JsRecorder.idleUntil(() -> js.answers.containsKey("n"));
        JSONObject net = js.answer("n").getJSONObject("data");
        assertTrue(net.containsKey("netAvailable"));
        assertNotNull(net.getJSONObject("dnsResult"));

        // naviTo with two numbers and a callback id answers success.
        assertTrue(call("WXNavi", "naviTo", "[120.1,30.2,'v']", "v").getBooleanValue("success"));
    }

    @Test
    public void widgetLoadingToastAlertAndConfirm() {
        // hideLoading closes the same dialog that showLoading opened.
        instance.callModuleMethod("WXWidget", "showLoading", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        instance.callModuleMethod("WXWidget", "hideLoading", null);
        assertFalse(loading.isShowing());

        instance.callModuleMethod("WXWidget", "toast", "[{message:'saved',duration:1.5}]");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        instance.callModuleMethod("WXWidget", "alert", "[{title:'T',message:'M',okTitle:'OK'},'a']");
        // Tapping the alert's single confirm button answers success true.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn_confirm_single).performClick();
        assertTrue(js.answer("a").getBooleanValue("success"));

        // disable true makes the confirm dialog non-cancelable; tapping cancel answers success
        // false.
        instance.callModuleMethod("WXWidget", "confirm",
                "[{title:'T',message:'M',okTitle:'OK',cancelTitle:'No',disable:true},'c']");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(confirm).isCancelable());
        confirm.findViewById(R.id.dialog_confirm_btn_cancel).performClick();
        assertFalse(js.answer("c").getBooleanValue("success"));
    }

    @Test
    public void phoneCallAsksForThePermission() {
        // Without CALL_PHONE the module has to ask for it; the test answers request code 4099 with
        // a denial, which answers failure.
        instance.callModuleMethod("WXPhone", "makePhoneCall", "['10086','p']");
        activity.onRequestPermissionsResult(4099, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(js.answer("p").getBooleanValue("success"));

        // With the permission granted, the call starts ACTION_CALL on a tel: uri at once and
        // answers success.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(call("WXPhone", "makePhoneCall", "['10086','p2']", "p2").getBooleanValue("success"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void photoTakenAndSelected() {
        // Granting camera and storage up front lets both calls go straight to their intents.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        instance.callModuleMethod("WXPhoto", "takePhoto", "['t']");
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A RESULT_OK capture with no data intent still answers a path ending in .jpg.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(js.answer("t").getString("data").endsWith(".jpg"));

        instance.callModuleMethod("WXPhoto", "selectPhotoFromAlbum", "['s']");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file: uri is answered as its plain path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("/sdcard/a.jpg", js.answer("s").getString("data"));
    }

    @Test
    public void loginGettersAndLogout() {
        // login answers success, and the getters that follow read the session it set up.
        assertTrue(call("WXLogin", "login", "['l']", "l").getBooleanValue("success"));
        String sid = call("WXLogin", "getSessionId", "['s']", "s").getString("data");
        assertNotNull(sid);
        String accountId = call("WXLogin", "getAccountId", "['a']", "a").getString("data");
        // getCnUserId answers the same value as getAccountId.
        assertEquals(accountId, call("WXLogin", "getCnUserId", "['u']", "u").getString("data"));
        assertFalse(call("WXLogin", "isEmployee", "['e']", "e").getBooleanValue("data"));
        // getEmployeeId's answer is not checked; only getMobile's success is.
        instance.callModuleMethod("WXLogin", "getEmployeeId", "['ei']");
        instance.callModuleMethod("WXLogin", "getMobile", "['m']");
        assertTrue(js.answer("m").getBooleanValue("success"));
        assertEquals(accountId, call("WXLogin", "getLoginInfo", "['i']", "i").getJSONObject("data").getString("cnAccountId"));
        assertEquals(accountId, call("WXLogin", "getUserInfo", "['ui']", "ui").getJSONObject("data").getString("cnAccountId"));
        assertTrue(call("WXLogin", "refreshUserInfo", "['r']", "r").getBooleanValue("success"));
        assertTrue(call("WXLogin", "bindAlipay", "['b']", "b").getBooleanValue("success"));
        // While logged in, ifBindAlipay succeeds yet reports false, even after bindAlipay answered
        // success.
        JSONObject bound = call("WXLogin", "ifBindAlipay", "['f']", "f");
        assertTrue(bound.getBooleanValue("success"));
        assertFalse(bound.getBooleanValue("data"));

        // After logout the session id is null and ifBindAlipay fails.
        assertTrue(call("WXLogin", "logout", "['o']", "o").getBooleanValue("success"));
        assertNull(call("WXLogin", "getSessionId", "['s2']", "s2").getString("data"));
        assertFalse(call("WXLogin", "ifBindAlipay", "['f2']", "f2").getBooleanValue("success"));
    }
}
