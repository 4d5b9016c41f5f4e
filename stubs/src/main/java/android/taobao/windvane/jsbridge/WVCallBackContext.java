/*
 * Stand-in for WindVane's call-back context (Alibaba's hybrid H5 container): a result reaches the
 * page as window.WindVane.onSuccess(token, result) or onFailure(token, result).
 */
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.IWVWebView;

import org.json.JSONObject;

public class WVCallBackContext {

    private final IWVWebView mWebView;
    private final String mToken;

    public WVCallBackContext(IWVWebView webView, String token) {
        mWebView = webView;
        mToken = token;
    }

    public void success() {
        success(new WVResult(WVResult.SUCCESS));
    }

    public void success(WVResult result) {
        callback("onSuccess", result);
    }

    public void error() {
        error(new WVResult(WVResult.FAIL));
    }

    public void error(String message) {
        WVResult result = new WVResult(WVResult.FAIL);
        result.addData("msg", message);
        error(result);
    }

    public void error(WVResult result) {
        callback("onFailure", result);
    }

    private void callback(String function, WVResult result) {
        mWebView.evaluateJavascript("window.WindVane&&window.WindVane." + function + "("
                + JSONObject.quote(mToken) + "," + result.toJsonString() + ")");
    }
}
