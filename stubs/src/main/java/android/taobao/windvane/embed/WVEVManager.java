/*
 * Stand-in for WindVane's embed view registry (Alibaba's hybrid H5 container): embed view classes
 * by the types the pages use.
 */
package android.taobao.windvane.embed;

import android.taobao.windvane.webview.IWVWebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVEVManager {

    private static final Map<String, Class<? extends BaseEmbedView>> sEmbedViews = new ConcurrentHashMap<>();

    /** With overwrite false, a type already registered keeps its class. */
    public static void registerEmbedView(String type, Class<? extends BaseEmbedView> viewClass, boolean overwrite) {
        if (overwrite) {
            sEmbedViews.put(type, viewClass);
        } else {
            sEmbedViews.putIfAbsent(type, viewClass);
        }
    }

    /** A new embed view of the type in the web view, or null when none is registered. */
    public static BaseEmbedView createEmbedView(String type, IWVWebView webView, Map<String, String> objectParams) {
        Class<? extends BaseEmbedView> viewClass = sEmbedViews.get(type);
        if (viewClass == null) {
            return null;
        }
        try {
            BaseEmbedView embedView = viewClass.newInstance();
            embedView.init(webView, new EmbedViewParams(objectParams));
            return embedView;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create embed view " + type, e);
        }
    }
}
