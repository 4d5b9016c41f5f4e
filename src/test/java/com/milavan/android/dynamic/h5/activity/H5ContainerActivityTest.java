package com.milavan.android.dynamic.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.view.View;

import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.h5.H5Constant;
import com.milavan.android.dynamic.h5.plugin.ApplicationInfoPlugin;
import com.milavan.android.dynamic.h5.plugin.NaviPlugin;
import com.milavan.android.dynamic.h5.plugin.PhonePlugin;
import com.milavan.android.dynamic.h5.plugin.RouterPlugin;
import com.milavan.android.dynamic.h5.plugin.WebAppInterface;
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
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class H5ContainerActivityTest {

    private static final String URL = "https://h5.example.com/orders.html";

    private Application app;
    private ActivityController<H5ContainerActivity> controller;
    private H5ContainerActivity activity;
    private ShadowWebView web;
    private int logins;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AliMiddleWare.initialize(AliMiddleWare.InitParam.create(app).logTag("lantun"));
        GlobalHolder.setApplication(app);
        GlobalHolder.setUserAgent("LanTun/1.0");
        WVPluginManager.registerPlugin("MyWebAppInterface", WebAppInterface.class);
        WVPluginManager.registerPlugin("MyNaviWVPlugin", NaviPlugin.class);
        WVPluginManager.registerPlugin("PhonePlugin", PhonePlugin.class);
        WVPluginManager.registerPlugin("LTWVPApplicationInfoReader", ApplicationInfoPlugin.class);
        WVPluginManager.registerPlugin("RouterPlugin", RouterPlugin.class);

        controller = Robolectric.buildActivity(H5ContainerActivity.class,
                new Intent(app, H5ContainerActivity.class).putExtra(H5Constant.KEY_H5_URL, URL)).setup();
        idle();
        activity = controller.get();
        web = shadowOf(activity.mUCWebView);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().unregisterUserInfoCallback("probe");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a plugin as the page does and returns the script the page gets back. */
    private String call(String name, String action, String params) {
        ((WVJsBridge) web.getJavascriptInterface(WVJsBridge.JS_NAME)).call(name, action, params, "t1");
        idle();
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void signsInLoadsThePageAndDrivesTheTitleBar() {
        assertEquals(URL, web.getLastLoadedUrl());
        assertTrue(activity.mUCWebView.getUserAgentString().endsWith(" LanTun/1.0"));

        web.getWebChromeClient().onReceivedTitle(activity.mUCWebView, "Orders");
        assertEquals("Orders", activity.mTitleText.getText().toString());
        web.getWebChromeClient().onProgressChanged(activity.mUCWebView, 100);
        assertEquals(View.GONE, activity.mTitleBtnBack.getVisibility());
        assertEquals(View.VISIBLE, activity.mTitleBtnClose.getVisibility());
        web.setCanGoBack(true);
        web.getWebChromeClient().onProgressChanged(activity.mUCWebView, 50);
        web.getWebChromeClient().onProgressChanged(activity.mUCWebView, 100);
        assertEquals(View.VISIBLE, activity.mTitleBtnBack.getVisibility());

        activity.mTitleBtnBack.performClick();
        activity.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.mTitleBtnMore.performClick();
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
        shadowOf(Looper.getMainLooper()).idleFor(119 * 60 + 50, TimeUnit.SECONDS);
        assertEquals(1, logins);
        assertEquals("about:blank", web.getLastLoadedUrl());

        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.stop().destroy();
        assertTrue(web.wasDestroyCalled());
        assertEquals(0, activity.mContainer.getChildCount());
    }

    @Test
    public void pluginsAnswerThePage() {
        String js = call("MyWebAppInterface", "setNaviBarMoreItem", "{\"name\":\"More\"}");
        assertEquals("window.WindVane&&window.WindVane.onSuccess(\"t1\",{\"ret\":\"HY_SUCCESS\"})", js);
        assertEquals(View.VISIBLE, activity.mTitleBtnMore.getVisibility());
        assertEquals("More", activity.mTitleBtnMore.getText().toString());
        assertTrue(call("MyWebAppInterface", "setNaviBarMoreItem", "{}").contains("onFailure(\"t1\""));

        js = call("LTWVPApplicationInfoReader", "appVersion", "{}");
        assertTrue(js, js.contains("\"app_version\":\"1.0.0\""));

        assertTrue(call("RouterPlugin", "open", "{\"url\":\"lantun://home?a=1\"}").contains("onSuccess"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("lantun://home?a=1", intent.getDataString());
        assertTrue(call("RouterPlugin", "open", "{}").contains("onFailure"));

        // the navigation waits for a location fix, which never comes here; nothing is answered
        js = web.getLastEvaluatedJavascript();
        assertEquals(js, call("MyNaviWVPlugin", "naviTo", "{\"lat\":\"30.2\",\"lng\":\"120.1\"}"));
        assertTrue(call("MyNaviWVPlugin", "route", "{}").contains("HY_NO_HANDLER"));

        assertTrue(call("MyWebAppInterface", "pop", "{}").contains("onSuccess"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneCallAsksForThePermission() {
        call("PhonePlugin", "call", "{\"phoneNumber\":\"10086\"}");
        assertEquals(4099, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(4099, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(web.getLastEvaluatedJavascript().contains("onFailure(\"t1\",{\"ret\":\"电话权限申请失败\"})"));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(call("PhonePlugin", "call", "{\"phoneNumber\":\"10086\"}").contains("onSuccess"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }
}
