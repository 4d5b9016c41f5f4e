/*
 * Shows a bottom-anchored dialog that lists text items, with an optional cancel row, and reports
 * which item was tapped. Builder setters fill a Params object, and build() hands it to the private
 * constructor. The constructor inflates one layout, and initDialog and initView then wire that
 * same view into the dialog and the list. The adapter reads the sheet's mItems and mListener
 * directly, so it shows whatever list object was passed in. Tapping an item calls the listener but
 * leaves the sheet open. Only the cancel row, dismiss() or a cancel gesture closes it.
 */
package com.milavan.android.dynamic.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.milavan.android.dynamic.R;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.List;

public class ActionSheet {
    private static final String TAG = "ActionSheet";

    private Dialog mDialog;

    private List<String> mItems;
    private ActionSheetListener mListener;

    /**
     * Runs the dialog setup before the list setup, so the window attributes are set before the
     * list is filled.
     */
    private ActionSheet(Params params) {
        View contentView = LayoutInflater.from(params.mContext).inflate(R.layout.action_sheet, null);

        initDialog(params, contentView);
        initView(params, contentView);
    }

    /**
     * Pins the window to the bottom edge at full width, with height following the content. The
     * cancelable flag governs both the back key and touches outside the sheet.
     */
    private void initDialog(Params params, View contentView) {
        LogUtil.i(TAG, "initDialog");
        mDialog = new Dialog(params.mContext, R.style.ActionSheetDialog);

        Window window = mDialog.getWindow();

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(wl);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setContentView(contentView, lp);

        mDialog.setCancelable(params.mCancelable);
        mDialog.setCanceledOnTouchOutside(params.mCancelable);
    }

    /**
     * Turning off vertical scrolling makes the list lay out every item in place rather than scroll
     * within the sheet.
     */
    private void initView(Params params, View contentView) {
        LogUtil.i(TAG, "initView");
        mItems = params.mItems;
        mListener = params.mListener;

        ActionSheetAdapter adapter = new ActionSheetAdapter();

        RecyclerView list = (RecyclerView) contentView.findViewById(R.id.action_sheet_list);
        list.setLayoutManager(new LinearLayoutManager(contentView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        list.setAdapter(adapter);

        // The cancel row only dismisses the dialog; the item listener is not told about it.
        TextView cancel = (TextView) contentView.findViewById(R.id.action_sheet_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // The cancel row is hidden with GONE, so it takes no space when params.mHasCancelItem is
        // false.
        cancel.setVisibility(params.mHasCancelItem ? View.VISIBLE : View.GONE);
    }

    public void show() {
        LogUtil.i(TAG, "show");
        mDialog.show();
    }

    public void dismiss() {
        LogUtil.i(TAG, "dismiss");
        mDialog.dismiss();
    }

    /**
     * Receives the sheet itself so the callback can call dismiss(), because an item click does not
     * close the sheet.
     */
    public interface ActionSheetListener {
        void onItemClick(ActionSheet actionSheet, int position);
    }

    /**
     * Each setter writes into one shared Params instance and returns the builder for chaining.
     * Calling build() twice yields two sheets built from the same values.
     */
    public static class Builder {
        private Params mParams;

        public Builder(Context context) {
            mParams = new Params();
            mParams.mContext = context;
        }

        /**
         * Sets items and listener together. With a null items list the sheet shows no rows, and
         * with a null listener taps do nothing.
         */
        public Builder setItems(List<String> items, ActionSheetListener listener) {
            mParams.mItems = items;
            mParams.mListener = listener;

            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mParams.mCancelable = cancelable;
            return this;
        }

        public Builder setHasCancelItem(boolean hasCancelItem) {
            mParams.mHasCancelItem = hasCancelItem;
            return this;
        }

        public ActionSheet build() {
            return new ActionSheet(mParams);
        }
    }

    /**
     * Holds the builder's values until construction. Both flags default to true, so unless told
     * otherwise the sheet is cancelable and shows a cancel row.
     */
    private static class Params {
        private Context mContext = null;
        private List<String> mItems = null;
        private ActionSheetListener mListener = null;
        private boolean mCancelable = true;
        private boolean mHasCancelItem = true;
    }

    class ActionSheetAdapter extends RecyclerView.Adapter<ActionSheetAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, which keeps onBindViewHolder from ever being
            // reached with no items.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.action_sheet_item, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            viewHolder.mTextView.setText(mItems.get(position));

            // Picks a background from the row's place in the list. With 3 items, row 0 gets the
            // top drawable, row 1 gets middle and row 2 gets bottom. A lone item gets the single
            // drawable. Only the last row hides its divider.
            boolean first = position == 0;
            boolean end = getItemCount()-1 == position;

            if (first && end) {
                viewHolder.itemView.setBackgroundResource(R.drawable.action_sheet_selector_single);
                viewHolder.showDivider(false);
            } else if (first) {
                viewHolder.itemView.setBackgroundResource(R.drawable.action_sheet_selector_top);
                viewHolder.showDivider(true);
            } else if (end) {
                viewHolder.itemView.setBackgroundResource(R.drawable.action_sheet_selector_bottom);
                viewHolder.showDivider(false);
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.action_sheet_selector_middle);
                viewHolder.showDivider(true);
            }

            // The position captured here is the one from bind time, and a fresh listener is set on
            // each rebind.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(ActionSheet.this, position);
                    }
                }
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTextView;
            private View mDivider;

            public ViewHolder(View itemView) {
                super(itemView);

                mTextView = (TextView) itemView.findViewById(R.id.action_sheet_item_tv);
                mDivider = itemView.findViewById(R.id.action_sheet_item_divider);
            }

            public void showDivider(boolean showing) {
                if (showing) {
                    mDivider.setVisibility(View.VISIBLE);
                } else {
                    mDivider.setVisibility(View.GONE);
                }
            }
        }
    }
}
