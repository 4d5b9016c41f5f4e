/*
 * Stand-in for WindVane's embed view (Alibaba's hybrid H5 container): a native view that a page
 * places in the web view. It is a plugin too: the page calls its actions by the view's id.
 */
package android.taobao.windvane.embed;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.webview.IWVWebView;
import android.view.View;

public abstract class BaseEmbedView extends WVApiPlugin {

    protected EmbedViewParams params;
    protected IWVWebView webView;

    private View mView;

    void init(IWVWebView webView, EmbedViewParams params) {
        initialize(webView.getContext());
        this.webView = webView;
        this.params = params;
    }

    /** The view, generated on the first call. */
    public View getView() {
        if (mView == null) {
            mView = generateView(mContext);
        }
        return mView;
    }

    protected abstract View generateView(Context context);

    protected abstract String getViewType();

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
