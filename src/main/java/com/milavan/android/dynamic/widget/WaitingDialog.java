/*
 * Shows a dialog that cannot be cancelled, with a title and either a progress spinner or a success
 * or fail icon. The title and type can be set before the dialog is shown: they are kept in fields
 * and applied in onCreate once the layout's views exist. Later calls update those views directly.
 */
package com.milavan.android.dynamic.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavan.android.dynamic.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WaitingDialog extends AlertDialog {

    /**
     * Allowed values for setType, checked at compile time through the Type annotation; the spinner
     * shows only for TYPE_LOADING.
     */
    public static final int TYPE_SUCCESS = 0x01;
    public static final int TYPE_FAIL = 0x02;
    public static final int TYPE_LOADING = 0x03;

    @IntDef({TYPE_SUCCESS, TYPE_FAIL, TYPE_LOADING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    private TextView mTextView;
    private ImageView mImageView;
    private ProgressBar mProgressBar;

    private int mType;
    /**
     * -1 means no resource title was given, so onCreate uses mTitle instead.
     */
    private int mTitleResId = -1;
    private String mTitle;

    public WaitingDialog(Context context) {
        super(context, R.style.WaitingDialog);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_waiting);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mProgressBar = (ProgressBar) findViewById(R.id.dialog_waiting_progress);
        mImageView = (ImageView) findViewById(R.id.dialog_waiting_img_icon);
        mTextView = (TextView) findViewById(R.id.dialog_waiting_tv_title);
        // A resource title wins over a string title whenever one was set, even if the string was
        // set later.
        if (-1 != mTitleResId) {
            mTextView.setText(mTitleResId);
        } else {
            mTextView.setText(mTitle);
        }

        refreshByType();
    }

    public void setType(@Type int type) {
        mType = type;
        refreshByType();
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        mTitleResId = titleId;
        if(null != mTextView){
            mTextView.setText(titleId);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        if(null != mTextView){
            mTextView.setText(title);
        }
    }

    /**
     * Does nothing before onCreate, while the views are still null. mType starts at 0, which
     * matches no case, so until setType is called the layout's own visibility stays in place.
     */
    private void refreshByType() {
        if (null != mImageView) {
            switch (mType) {
                case TYPE_SUCCESS:
                    mProgressBar.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageResource(R.drawable.common_success);
                    break;

                case TYPE_FAIL:
                    mProgressBar.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageResource(R.drawable.common_fail);
                    break;

                case TYPE_LOADING:
                    mProgressBar.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
