/*
 * Stand-in for WindVane's JS bridge (Alibaba's hybrid H5 container), one per web view, named
 * "__windvane__" in the page. The page calls a plugin with
 * __windvane__.call(name, action, paramsJson, token) and creates an embed view with
 * __windvane__.createEmbedView(type, id, paramsJson); an embed view is then called by its id as a
 * plugin is by its name. Results come back through WVCallBackContext.
 */
package android.taobao.windvane.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.embed.BaseEmbedView;
import android.taobao.windvane.embed.WVEVManager;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WVJsBridge {

    public static final String JS_NAME = "__windvane__";

    private final WVUCWebView mWebView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WVApiPlugin> mPlugins = new HashMap<>();
    private final Map<String, BaseEmbedView> mEmbedViews = new LinkedHashMap<>();

    public WVJsBridge(WVUCWebView webView) {
        mWebView = webView;
    }

    /** Called by the page on the JS thread; the plugin runs on the main thread. */
    @JavascriptInterface
    public void call(final String name, final String action, final String params, final String token) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callMethod(name, action, params, token);
            }
        });
    }

    @JavascriptInterface
    public void createEmbedView(final String type, final String id, final String params) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                addEmbedView(type, id, params);
            }
        });
    }

    private void callMethod(String name, String action, String params, String token) {
        WVCallBackContext callback = new WVCallBackContext(mWebView, token);
        WVApiPlugin plugin = mEmbedViews.get(name);
        if (plugin == null) {
            plugin = mPlugins.get(name);
        }
        if (plugin == null) {
            plugin = WVPluginManager.createPlugin(name, mWebView.getContext());
            if (plugin != null) {
                mPlugins.put(name, plugin);
            }
        }
        if (plugin == null || !plugin.execute(action, params, callback)) {
            callback.error(new WVResult(WVResult.NO_METHOD));
        }
    }

    private void addEmbedView(String type, String id, String params) {
        Map<String, String> objectParams = new HashMap<>();
        try {
            JSONObject json = new JSONObject(params == null ? "{}" : params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                objectParams.put(key, String.valueOf(json.get(key)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad embed view params: " + params, e);
        }
        BaseEmbedView embedView = WVEVManager.createEmbedView(type, mWebView, objectParams);
        if (embedView != null) {
            mEmbedViews.put(id, embedView);
            mWebView.addView(embedView.getView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public Collection<BaseEmbedView> getEmbedViews() {
        return new ArrayList<>(mEmbedViews.values());
    }

    public void destroyEmbedViews() {
        for (BaseEmbedView embedView : getEmbedViews()) {
            mWebView.removeView(embedView.getView());
            embedView.onDestroy();
        }
        mEmbedViews.clear();
    }
}
