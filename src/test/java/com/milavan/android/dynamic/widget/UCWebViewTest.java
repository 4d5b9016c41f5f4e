/*
 * Robolectric tests of UCWebView that drive its WebView and Chrome clients through ShadowWebView
 * and record the view's callbacks as tokens in one shared StringBuilder. setUp builds a single
 * view with a recording callback, so each test reads the order of events as a string such as
 * "start title[...] finish ". The tests cover load and title reporting and silence after destroy,
 * the handing of non-https URLs and downloads to the system through started activities, and a
 * second view whose callback is null.
 */
package com.milavan.android.dynamic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventService;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.milavan.android.dynamic.GlobalHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UCWebViewTest {

    private Activity activity;
    private UCWebView webView;
    /**
     * Each callback appends one token with a trailing space, so an expected value is the plain
     * concatenation of the tokens in order.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        // Set before the view is built, so the view sees it from construction on; the first test
        // expects it after the view's own user agent, separated by a space.
        GlobalHolder.setUserAgent("LanTun/1.0");
        activity = Robolectric.buildActivity(Activity.class).create().get();
        webView = new UCWebView(activity);
        webView.initView(new UCWebView.Callback() {
            @Override
            public void onGetTitle(String title) {
                calls.append("title[").append(title).append("] ");
            }

            @Override
            public void onPageStart() {
                calls.append("start ");
            }

            @Override
            public void onPageFinished() {
                calls.append("finish ");
            }
        });
    }

    @Test
    public void pageLoadReportsEachChangeOnceAndTitle() {
        assertTrue(webView.getUserAgentString().endsWith(" LanTun/1.0"));
        ShadowWebView shadow = shadowOf(webView);
        // With this set, the shadow fires the client's page callbacks when loadUrl runs, and
        // idling the main looper lets any callbacks the view posts run before the assertion.
        shadow.performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("https://example.com/a");
        shadowOf(Looper.getMainLooper()).idle();
        // progress, the started event and progress again: one start; the finished event and 100: one finish
        assertEquals("start title[https://example.com/a] finish ", calls.toString());
        calls.setLength(0);

        WebChromeClient chrome = shadow.getWebChromeClient();
        // The title "EMPTY" comes through as an empty title, while "Orders" is passed on
        // unchanged.
        chrome.onReceivedTitle(webView, "EMPTY");
        chrome.onReceivedTitle(webView, "Orders");
        // Progress 0 followed by 30 adds a single start token between them.
        chrome.onProgressChanged(webView, 0);
        chrome.onProgressChanged(webView, 30);
        assertEquals("title[] title[Orders] start ", calls.toString());

        // After destroy, WindVane event 1002 for this view reaches no callback, so the log is
        // unchanged.
        webView.destroy();
        WVEventService.getInstance().onEvent(1002, new WVEventContext(webView, null));
        assertEquals("title[] title[Orders] start ", calls.toString());
    }

    @Test
    public void otherSchemesAndDownloadsGoToTheSystem() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadowActivity = shadowOf(activity);
        // An https URL stays in the WebView (false) and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/b"));
        assertEquals(null, shadowActivity.getNextStartedActivity());

        // Another scheme is claimed (true) and opened as ACTION_VIEW with the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent intent = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());

        // A download with an empty URL starts nothing; one with a URL opens that URL, even with
        // the mime type application/zip.
        shadowOf(webView).getDownloadListener().onDownloadStart("", "ua", "", "text/plain", 0);
        assertEquals(null, shadowActivity.getNextStartedActivity());
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/f.apk", "ua", "", "application/zip", 9);
        assertEquals("https://example.com/f.apk", shadowActivity.getNextStartedActivity().getDataString());

        // no installed app can view it: nothing starts and the page goes on
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/g.apk", "ua", "", "application/zip", 9);
        assertEquals(null, shadowActivity.getNextStartedActivity());
    }

    @Test
    public void anotherViewsPageLoadIsNotReported() {
        UCWebView other = new UCWebView(activity);
        // initView accepts a null callback.
        other.initView(null);
        shadowOf(other).performSuccessfulPageLoadClientCallbacks();
        other.loadUrl("https://example.com/other");
        shadowOf(Looper.getMainLooper()).idle();
        // The shared log stays empty: the other view's load never reaches the first view's
        // callback.
        assertEquals("", calls.toString());
        other.destroy();
    }
}
