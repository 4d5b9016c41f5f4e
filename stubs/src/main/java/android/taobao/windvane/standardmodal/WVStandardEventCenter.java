/*
 * Stand-in for WindVane's event center (Alibaba's hybrid H5 container): an event reaches the page
 * as a DOM event on document, its data (JSON text) parsed into the event's "param".
 */
package android.taobao.windvane.standardmodal;

import android.taobao.windvane.webview.IWVWebView;

import org.json.JSONObject;

public class WVStandardEventCenter {

    public static void postNotificationToJS(IWVWebView webView, String eventName, String eventData) {
        if (webView == null) {
            return;
        }
        String param = eventData == null ? "{}" : "JSON.parse(" + JSONObject.quote(eventData) + ")";
        webView.evaluateJavascript("(function(){var e=document.createEvent('Events');"
                + "e.initEvent(" + JSONObject.quote(eventName) + ",true,true);"
                + "e.param=" + param + ";document.dispatchEvent(e);})()");
    }
}
