/*
 * Drives the home page activity under Robolectric against a MockWebServer that stands in for both
 * the update-check service and the main business's bundle host. openHomePage registers the main
 * BizInfo in debug mode with the server's host and port, points the "update4mtl.server" property
 * at the server, installs the test's dispatcher and only then builds the activity, because setup()
 * runs the lifecycle that starts the page load and the update check. Each test then waits with
 * JsRecorder.idleUntil for that asynchronous work. tearDown clears the JVM-wide properties and
 * resets the static back flag so later tests start from defaults.
 */
package com.milavan.lantun.android.module.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavan.android.dynamic.RouterManager;
import com.milavan.android.dynamic.data.BizInfo;
import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.lantun.android.LanTunApplication;
import com.milavan.lantun.android.R;
import com.milavan.tmsx.middleware.component.account.UserManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    /**
     * As a JUnit rule the server starts before each test and shuts down after it, so each test
     * gets a fresh port and its own dispatcher.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * System properties and the static flag outlive each Robolectric environment, so without this
     * a later test could be sent to a closed server or refused a back press.
     */
    @After
    public void tearDown() {
        System.clearProperty("update4mtl.server");
        System.clearProperty("mtop.gateway");
        BackPageHelper.sCanBack = true;
    }

    /** The title of the upgrade dialog on show, if one is. */
    private static TextView upgradeTitle() {
        TextView title = null;
        // getShownDialogs also holds dialogs already dismissed, hence the isShowing check; if
        // several match, the last one wins, and null means no upgrade dialog is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_upgrade_tv_title) != null) {
                title = dialog.findViewById(R.id.dialog_upgrade_tv_title);
            }
        }
        return title;
    }

    /** Opens the home page with the main business's bundle host and the update server on this test's server. */
    private ActivityController<HomePageActivity> openHomePage(Dispatcher dispatcher) {
        BizInfo main = new BizInfo(LanTunApplication.BIZ_CODE_MAIN, "1.1.9");
        // Debug mode with an IP and port makes the router take the bundle from the server, which
        // is why the first test expects getWeexUrl to be the server's /build/index.js.
        main.setDebug(true);
        main.setIp(server.getHostName());
        main.setPort(server.getPort());
        RouterManager.getInstance().initialize(RuntimeEnvironment.getApplication(), Collections.singletonList(main));
        // Set before the activity exists, so the update check it starts reaches this server's
        // /update path.
        System.setProperty("update4mtl.server", server.url("/update").toString());
        server.setDispatcher(dispatcher);
        return Robolectric.buildActivity(HomePageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lantun://router/homepage"))).setup();
    }

    @Test
    public void showsMainPageObeysBackAndOffersUpgrade() throws Exception {
        // An available update at priority "0", version 9.9.9, whose APK URL also points at the
        // test server.
        final String update = "{\"hasAvailableUpdate\":true,\"updateInfo\":{\"version\":\"9.9.9\","
                + "\"info\":\"New routes\",\"pri\":\"0\",\"url\":\"" + server.url("/a.apk") + "\"}}";
        ActivityController<HomePageActivity> controller = openHomePage(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/update") ? new MockResponse().setBody(update)
                        : request.getPath().equals("/build/index.js") ? new MockResponse().setBody("// main page")
                        : new MockResponse().setResponseCode(404);
            }
        });
        HomePageActivity activity = controller.get();
        assertEquals(server.url("/build/index.js").toString(), activity.getWeexUrl());
        ViewGroup page = activity.findViewById(R.id.weex_contaniner);
        // The dialog and the rendered page arrive asynchronously and in no fixed order, so the
        // wait holds until both are present.
        JsRecorder.idleUntil(() -> upgradeTitle() != null && page.getChildCount() > 0);
        TextView upgradeTitle = upgradeTitle();
        assertNotNull(upgradeTitle);
        // The title joins the version from the response, "9.9.9", with the dialog's fixed suffix.
        assertEquals("9.9.9 版本更新", upgradeTitle.getText().toString());

        assertEquals(1, page.getChildCount());  // the page rendered
        // The tips view stays hidden once the page has rendered.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tips).getVisibility());

        // back leaves only as the page allows
        activity.getInstance().callModuleMethod("DataModule", "saveCanBack", "[false]");
        // With saveCanBack set to false through the page's module, back is swallowed and the
        // activity keeps running; setting it to true lets the next back press finish it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.getInstance().callModuleMethod("DataModule", "saveCanBack", "[true]");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void expiredSessionSignsInAgain() throws Exception {
        // Signs in first to get a session id, so the test can tell whether a later sign-in
        // replaced it.
        UserManager.getInstance().login();
        String sid = UserManager.getInstance().getSessionId();
        // Sends gateway requests to this server; tearDown clears this property.
        System.setProperty("mtop.gateway", server.url("/gw").toString());
        ActivityController<HomePageActivity> controller = openHomePage(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every gateway call is answered with a session-expired result for the requested
                // API.
                return request.getPath().startsWith("/gw") ? new MockResponse().setBody(
                        "{\"api\":\"mtop.order.get\",\"v\":\"1.0\",\"ret\":[\"FAIL_SYS_SESSION_EXPIRED::expired\"]}")
                        : new MockResponse().setResponseCode(404);
            }
        });

        // Issues the request as the page's script would, with 'cb' as the callback id.
        controller.get().getInstance().callModuleMethod("WXMtop", "request", "[{method:'mtop.order.get',v:'1.0'},'cb']");
        // A non-empty session id that differs from the first one shows that the expired answer led
        // to a fresh sign-in.
        JsRecorder.idleUntil(() -> !TextUtils.isEmpty(UserManager.getInstance().getSessionId())
                && !sid.equals(UserManager.getInstance().getSessionId()));
        assertNotEquals(sid, UserManager.getInstance().getSessionId());
        controller.destroy();
    }
}
