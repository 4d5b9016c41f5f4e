// Stand-in for the Weex SDK (a renderer, not rebuilt here): an editable text component with its
// type and autofocus attributes and the focus methods.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXEditText;

public abstract class AbstractEditComponent extends WXComponent<WXEditText> {
    private boolean mAutoFocus;
    private String mType = "text";

    public AbstractEditComponent(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, lazy, basicComponentData);
    }

    @Override
    protected WXEditText initComponentHostView(@NonNull Context context) {
        return new WXEditText(context);
    }

    /**
     * In this stub the type is only stored and never applied to the host view's input type, as
     * Weex does.
     */
    @WXComponentProp(name = "type")
    public void setType(String type) {
        mType = type;
    }

    @WXComponentProp(name = "autofocus")
    public void setAutofocus(boolean autofocus) {
        mAutoFocus = autofocus;
        if (mAutoFocus && getHostView() != null) {
            getHostView().requestFocus();
        }
    }

    @JSMethod
    public void blur() {
        if (getHostView() != null) {
            getHostView().clearFocus();
        }
    }

    @JSMethod
    public void focus() {
        if (getHostView() != null) {
            getHostView().requestFocus();
        }
    }
}
