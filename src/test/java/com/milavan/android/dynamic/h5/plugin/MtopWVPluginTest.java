/*
 * Tests the send action of MyMtopWVPlugin against a MockWebServer used as the gateway. setUp
 * points the mtop.gateway system property at the server's /gw path before building a UCWebView,
 * and tearDown clears that property. The page is played by calling the WVJsBridge registered on
 * that view. send waits for the evaluated answer and then clears it, so each call sees only its
 * own answer.
 */
package com.milavan.android.dynamic.h5.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.taobao.windvane.jsbridge.WVJsBridge;

import com.milavan.android.dynamic.h5.H5Manager;
import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.android.dynamic.widget.UCWebView;
import com.milavan.tmsx.middleware.AliMiddleWare;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MtopWVPluginTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    private UCWebView webView;
    private ShadowWebView web;
    private WVJsBridge bridge;

    @Before
    public void setUp() throws Exception {
        // Set before the web view is created, so the plugin's requests go to the mock server.
        System.setProperty("mtop.gateway", server.url("/gw").toString());
        Application app = RuntimeEnvironment.getApplication();
        AliMiddleWare.initialize(AliMiddleWare.InitParam.create(app).logTag("lantun"));
        H5Manager.initialize(app, "LanTun/1.0");
        webView = new UCWebView(Robolectric.buildActivity(Activity.class).setup().get());
        web = shadowOf(webView);
        bridge = (WVJsBridge) web.getJavascriptInterface(WVJsBridge.JS_NAME);
    }

    @After
    public void tearDown() {
        System.clearProperty("mtop.gateway");
    }

    /** Sends as the page does and waits for the answer the page gets. */
    private String send(String params) throws Exception {
        bridge.call("MyMtopWVPlugin", "send", params, "t1");
        // The answer comes after a network round trip, so the main looper is polled until a script
        // has been evaluated rather than idled once.
        JsRecorder.idleUntil(() -> web.getLastEvaluatedJavascript() != null);
        String js = web.getLastEvaluatedJavascript();
        // Evaluating null resets the shadow's last evaluated script, so the next send cannot stop
        // waiting on this answer.
        webView.evaluateJavascript(null, null);
        return js;
    }

    @Test
    public void sendAnswersThePageWithTheGatewaysResult() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"api\":\"mtop.order.get\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],\"data\":{\"id\":\"42\"}}"));
        // With post "1" the request is a POST; without it, as in the second send, it is a GET.
        String js = send("{\"api\":\"mtop.order.get\",\"v\":\"1.0\",\"post\":\"1\",\"param\":{\"orderId\":\"42\"}}");
        assertTrue(js, js.startsWith("window.WindVane&&window.WindVane.onSuccess(\"t1\",{"));
        // The gateway's data fields are merged with a code and message split at "::" from the
        // first ret entry. For example, "SUCCESS::ok" gives code SUCCESS and message ok, followed
        // by ret HY_SUCCESS.
        assertTrue(js, js.contains("\"id\":\"42\",\"code\":\"SUCCESS\",\"message\":\"ok\",\"ret\":\"HY_SUCCESS\""));
        RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", sent.getMethod());
        // The request path carries the api and then the version after the gateway path.
        assertTrue(sent.getPath(), sent.getPath().startsWith("/gw/mtop.order.get/1.0"));
        assertTrue(sent.getBody().readUtf8().contains("orderId"));

        server.enqueue(new MockResponse().setBody(
                "{\"api\":\"mtop.order.get\",\"v\":\"1.0\",\"ret\":[\"FAIL_BIZ_NO_ORDER::no order\"],\"data\":{}}"));
        js = send("{\"api\":\"mtop.order.get\",\"v\":\"1.0\",\"param\":{}}");
        // A ret code other than SUCCESS answers onFailure with the split code and message and ret
        // HY_FAILED.
        assertTrue(js, js.contains("onFailure(\"t1\",{\"code\":\"FAIL_BIZ_NO_ORDER\",\"message\":\"no order\",\"ret\":\"HY_FAILED\"})"));
        assertEquals("GET", server.takeRequest(5, TimeUnit.SECONDS).getMethod());

        // params the page got wrong fail at once
        js = send("not json");
        assertTrue(js, js.contains("onFailure(\"t1\",{\"message\":"));
        // The count is still two, so the params that are not JSON never reached the server.
        assertEquals(2, server.getRequestCount());
    }
}
