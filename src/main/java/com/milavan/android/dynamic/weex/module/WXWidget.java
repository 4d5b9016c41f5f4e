/*
 * Common UI widgets for the script: a loading indicator on the hosting WeexContainerActivity,
 * toasts, and one- or two-button dialogs. Options arrive as a fastjson JSONObject. toast falls
 * back to defaults for missing keys, and the dialogs can be dismissed with back press or an
 * outside touch unless "disable" is true. In both dialogs a button handler clears the dismiss
 * listener before it answers, so a button press does not also produce the dismiss listener's
 * false.
 */
package com.milavan.android.dynamic.weex.module;

import android.app.Dialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.milavan.android.dynamic.utils.ToastUtil;
import com.milavan.android.dynamic.weex.activity.WeexContainerActivity;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.android.dynamic.widget.ConfirmDialog;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 常用组件
 */
public class WXWidget extends WXModule {
    private static final String TAG = "WXWidget";
    private static final String TYPE_BASIC = "basic";
    /**
     * Default toast duration in seconds; toast converts it to milliseconds.
     */
    private static final float DURATION = 2.0f;

    @JSMethod
    public void showLoading() {
        getActivity().showLoading();
    }

    @JSMethod
    public void hideLoading() {
        // Counterpart of showLoading; it hides the indicator through the activity's closeDialog.
        getActivity().closeDialog();
    }


    /**
     * Example: {"message":"Saved","duration":1.5} gives type "basic" and 1500 ms. With no duration
     * the 2.0 s default gives 2000 ms. Any type other than "basic" is only logged, and no toast
     * appears.
     */
    @JSMethod
    public void toast(JSONObject options) {
        String type;
        if (options.containsKey("type")) {
            type = options.getString("type");
        } else {
            type = TYPE_BASIC;
        }
        String message;
        if (options.containsKey("message")) {
            message = options.getString("message");
        } else {
            message = "";
        }
        float duration;
        if (options.containsKey("duration")) {
            // fastjson's getFloatValue returns 0 for a null value, so "duration": null gives a 0
            // ms toast.
            duration = options.getFloatValue("duration");
        } else {
            duration = DURATION;
        }
        // The cast truncates toward zero: 1.2345 s becomes 1234 ms.
        int durationMs = ((int) (duration * 1000));
        LogUtil.d(TAG, "toast, type: " + type + ", message: " + message + ", duration: " + durationMs);
        if (TYPE_BASIC.equals(type)) {
            ToastUtil.show(message, durationMs);
        }
    }


    /**
     * Single-button dialog. The callback gets true on confirm and false on cancel. A button
     * removes the dismiss listener, which otherwise sends false, covering closing by back press or
     * an outside touch.
     */
    @JSMethod
    public void alert(JSONObject options, final JSCallback callback) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTheme(ConfirmDialog.THEME_WARN);
        confirmDialog.setTitle(options.getString("title"));
        confirmDialog.setMessage(options.getString("message"));
        confirmDialog.setConfirmButtonText(options.getString("okTitle"));
        confirmDialog.setSingleButton(true);
        confirmDialog.setListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onCancel(Dialog dialog) {
                dialog.setOnDismissListener(null);
                if (callback != null) {
                    WXResponse wxResponse = new WXResponse(false);
                    callback.invoke(wxResponse);
                }
            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.setOnDismissListener(null);
                if (callback != null) {
                    WXResponse wxResponse = new WXResponse(true);
                    callback.invoke(wxResponse);
                }
            }
        });
        // "disable" true makes back press and outside touch unable to close the dialog, so only
        // the button ends it. A missing key leaves it cancelable.
        boolean disable = false;
        if (options.containsKey("disable")) {
            disable = options.getBoolean("disable");
        }
        if (disable) {
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
        } else {
            confirmDialog.setCancelable(true);
            confirmDialog.setCanceledOnTouchOutside(true);
        }
        // Answers false when the dialog closes while this listener is still set, that is, through
        // back press, an outside touch or any dismissal not preceded by a button handler.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    WXResponse wxResponse = new WXResponse(false);
                    callback.invoke(wxResponse);
                }
            }
        });
        confirmDialog.show();
    }


    /**
     * Two-button version of alert, with cancelTitle as the second button's text. Callback rules
     * are the same: true only for the confirm button, false for the cancel button or any other
     * dismissal.
     */
    @JSMethod
    public void confirm(JSONObject options, final JSCallback callback) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTheme(ConfirmDialog.THEME_WARN);
        confirmDialog.setTitle(options.getString("title"));
        confirmDialog.setMessage(options.getString("message"));
        confirmDialog.setConfirmButtonText(options.getString("okTitle"));
        confirmDialog.setCancelButtonText(options.getString("cancelTitle"));
        confirmDialog.setListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onCancel(Dialog dialog) {
                // The cancel button sends the same false as a back press or outside touch, so the
                // script cannot tell these apart.
                dialog.setOnDismissListener(null);
                if (callback != null) {
                    WXResponse wxResponse = new WXResponse(false);
                    callback.invoke(wxResponse);
                }
            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.setOnDismissListener(null);
                if (callback != null) {
                    WXResponse wxResponse = new WXResponse(true);
                    callback.invoke(wxResponse);
                }
            }
        });
        boolean disable = false;
        if (options.containsKey("disable")) {
            disable = options.getBoolean("disable");
        }
        if (disable) {
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
        } else {
            confirmDialog.setCancelable(true);
            confirmDialog.setCanceledOnTouchOutside(true);
        }
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    WXResponse wxResponse = new WXResponse(false);
                    callback.invoke(wxResponse);
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Assumes the Weex instance's context is a WeexContainerActivity; every widget method goes
     * through this cast.
     */
    private WeexContainerActivity getActivity() {
        return (WeexContainerActivity) (mWXSDKInstance.getContext());
    }
}
