/*
 * Shows a modal confirmation with an optional title, an optional message and either a
 * cancel/confirm pair or a single confirm button. The setters only store values. onCreate reads
 * them when it builds the views, so they must be set before the dialog is first shown. The theme
 * chooses between two layouts, which must both hold the same view ids. Each button click goes
 * through onClick, which notifies the listener and then dismisses.
 */
package com.milavan.android.dynamic.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavan.android.dynamic.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import mtopsdk.common.util.StringUtils;

public class ConfirmDialog extends AlertDialog implements View.OnClickListener {
    private static final String TAG = "ConfirmDialog";

    public static final int THEME_NORMAL = 1;
    public static final int THEME_WARN = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({THEME_NORMAL, THEME_WARN})
    public @interface Theme {}

    /**
     * Any value other than THEME_WARN falls back to the normal layout.
     */
    private @Theme int mTheme = THEME_NORMAL;

    private String mTitle;
    private String mMessage;
    private String mBtnCancel;
    private String mBtnConfirm;

    private boolean mSingleButton;

    private OnButtonClickListener mListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.ConfirmDialog);
    }

    public void setTheme(@Theme int theme) {
        mTheme = theme;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setCancelButtonText(String cancelBtnName) {
        mBtnCancel = cancelBtnName;
    }

    public void setConfirmButtonText(String confirmBtnName) {
        mBtnConfirm = confirmBtnName;
    }

    public void setSingleButton(boolean singleBtn) {
        mSingleButton = singleBtn;
    }

    public void setListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must run before the findViewById calls below, which look up views in the
        // chosen layout.
        if (THEME_WARN == mTheme) {
            setContentView(R.layout.dialog_confirm_warn);
        } else {
            setContentView(R.layout.dialog_confirm_normal);
        }

        TextView message = (TextView) findViewById(R.id.dialog_confirm_tv_message);
        // TextUtils.isEmpty treats null and "" alike, so an unset message hides its view.
        if (TextUtils.isEmpty(mMessage)) {
            message.setVisibility(View.GONE);
        } else {
            message.setVisibility(View.VISIBLE);
            message.setText(mMessage);
        }

        TextView title = (TextView) findViewById(R.id.dialog_confirm_tv_title);
        // With no title, the message takes the no-title top margin so it is not pushed down by a
        // title's spacing. With a title, it takes the regular margin.
        if (TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
            title.setText(mTitle);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) message.getLayoutParams();
            params.topMargin = (int) getContext().getResources().getDimension(R.dimen.dialog_confirm_message_margin_top_notitle);
            message.setLayoutParams(params);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(mTitle);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) message.getLayoutParams();
            params.topMargin = (int) getContext().getResources().getDimension(R.dimen.dialog_confirm_message_margin_top);
            message.setLayoutParams(params);
        }

        TextView cancelBtn = (TextView) findViewById(R.id.dialog_confirm_btn_cancel);
        TextView confirmBtn = (TextView) findViewById(R.id.dialog_confirm_btn_confirm);
        TextView confirmSingleBtn = (TextView) findViewById(R.id.dialog_confirm_btn_confirm_single);
        // Button labels are replaced only when non-empty; otherwise the layout's own text stays.
        if (!StringUtils.isEmpty(mBtnCancel)) {
            cancelBtn.setText(mBtnCancel);
        }
        if (!StringUtils.isEmpty(mBtnConfirm)) {
            confirmBtn.setText(mBtnConfirm);
            confirmSingleBtn.setText(mBtnConfirm);
        }
        // Single-button mode hides the whole pair container and shows the separate confirm button,
        // which uses the same confirm label.
        if (mSingleButton) {
            findViewById(R.id.dialog_confirm_layout_btn).setVisibility(View.GONE);
            confirmSingleBtn.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.dialog_confirm_layout_btn).setVisibility(View.VISIBLE);
            confirmSingleBtn.setVisibility(View.GONE);
        }

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        confirmSingleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The listener runs before dismiss(), so it still receives a dialog that is showing. Both
        // confirm buttons share one path.
        if (id == R.id.dialog_confirm_btn_cancel) {
            if (mListener != null) {
                mListener.onCancel(this);
            }
            dismiss();
        } else if (id == R.id.dialog_confirm_btn_confirm || id == R.id.dialog_confirm_btn_confirm_single) {
            if (mListener != null) {
                mListener.onConfirm(this);
            }
            dismiss();
        }
    }

    /**
     * Both callbacks are followed by an automatic dismiss, so implementations need not close the
     * dialog.
     */
    public interface OnButtonClickListener {
        void onCancel(Dialog dialog);
        void onConfirm(Dialog dialog);
    }
}
