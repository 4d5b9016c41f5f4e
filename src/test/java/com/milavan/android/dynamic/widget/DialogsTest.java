package com.milavan.android.dynamic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.milavan.android.dynamic.R;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        LogUtil.initialize("test");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void waitingDialogShowsLoadingSuccessAndFail() {
        WaitingDialog dialog = new WaitingDialog(activity);
        dialog.setTitle(R.string.common_loading);
        // an id set once wins over a later string at creation
        dialog.setTitle("ignored");
        dialog.setType(WaitingDialog.TYPE_LOADING);
        dialog.show();
        View progress = dialog.findViewById(R.id.dialog_waiting_progress);
        android.widget.ImageView icon = dialog.findViewById(R.id.dialog_waiting_img_icon);
        TextView title = dialog.findViewById(R.id.dialog_waiting_tv_title);
        assertEquals(activity.getString(R.string.common_loading), title.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, icon.getVisibility());

        dialog.setType(WaitingDialog.TYPE_SUCCESS);
        dialog.setTitle("done");
        assertEquals("done", title.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(R.drawable.common_success, shadowOf(icon.getDrawable()).getCreatedFromResId());
        dialog.setType(WaitingDialog.TYPE_FAIL);
        assertEquals(R.drawable.common_fail, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // not cancelable by back
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void confirmDialogThemesButtonsAndListener() {
        final List<String> clicks = new ArrayList<>();
        ConfirmDialog.OnButtonClickListener listener = new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onCancel(Dialog dialog) {
                clicks.add("cancel");
            }

            @Override
            public void onConfirm(Dialog dialog) {
                clicks.add("confirm");
            }
        };
        ConfirmDialog normal = new ConfirmDialog(activity);
        normal.setTitle("title");
        normal.setMessage("message");
        normal.setCancelButtonText("no");
        normal.setConfirmButtonText("");
        normal.setListener(listener);
        normal.show();
        assertEquals("title", ((TextView) normal.findViewById(R.id.dialog_confirm_tv_title)).getText().toString());
        TextView message = normal.findViewById(R.id.dialog_confirm_tv_message);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dialog_confirm_message_margin_top),
                ((android.widget.LinearLayout.LayoutParams) message.getLayoutParams()).topMargin);
        assertEquals("no", ((TextView) normal.findViewById(R.id.dialog_confirm_btn_cancel)).getText().toString());
        // an empty label keeps the layout's
        TextView confirm = normal.findViewById(R.id.dialog_confirm_btn_confirm);
        assertEquals(activity.getString(R.string.core_confirm), confirm.getText().toString());
        assertEquals(View.GONE, normal.findViewById(R.id.dialog_confirm_btn_confirm_single).getVisibility());
        normal.findViewById(R.id.dialog_confirm_btn_cancel).performClick();
        assertFalse(normal.isShowing());

        ConfirmDialog warn = new ConfirmDialog(activity);
        warn.setTheme(ConfirmDialog.THEME_WARN);
        warn.setMessage("sure?");
        warn.setConfirmButtonText("yes");
        warn.setSingleButton(true);
        warn.setListener(listener);
        warn.show();
        assertEquals(View.GONE, warn.findViewById(R.id.dialog_confirm_tv_title).getVisibility());
        message = warn.findViewById(R.id.dialog_confirm_tv_message);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dialog_confirm_message_margin_top_notitle),
                ((android.widget.LinearLayout.LayoutParams) message.getLayoutParams()).topMargin);
        assertEquals(View.GONE, warn.findViewById(R.id.dialog_confirm_layout_btn).getVisibility());
        TextView single = warn.findViewById(R.id.dialog_confirm_btn_confirm_single);
        assertEquals("yes", single.getText().toString());
        // the warn layout colours the confirm button apart from the normal one
        assertTrue(single.getCurrentTextColor() != confirm.getCurrentTextColor());
        single.performClick();
        assertFalse(warn.isShowing());
        assertEquals(Arrays.asList("cancel", "confirm"), clicks);
    }

    @Test
    public void actionSheetListsItemsAndReportsTaps() {
        final List<Integer> taps = new ArrayList<>();
        ActionSheet sheet = new ActionSheet.Builder(activity)
                .setItems(Arrays.asList("a", "b", "c"), new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onItemClick(ActionSheet actionSheet, int position) {
                        taps.add(position);
                    }
                })
                .build();
        sheet.show();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.action_sheet_list);
        assertEquals(3, list.getChildCount());
        View top = list.getChildAt(0);
        View middle = list.getChildAt(1);
        View bottom = list.getChildAt(2);
        assertEquals("b", ((TextView) middle.findViewById(R.id.action_sheet_item_tv)).getText().toString());
        assertEquals(R.drawable.action_sheet_selector_top, drawableOf(top));
        assertEquals(R.drawable.action_sheet_selector_middle, drawableOf(middle));
        assertEquals(R.drawable.action_sheet_selector_bottom, drawableOf(bottom));
        assertEquals(View.VISIBLE, top.findViewById(R.id.action_sheet_item_divider).getVisibility());
        assertEquals(View.GONE, bottom.findViewById(R.id.action_sheet_item_divider).getVisibility());

        middle.performClick();
        assertEquals(Arrays.asList(1), taps);
        // a tap leaves the sheet open; cancel closes it and tells nobody
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.action_sheet_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, taps.size());
    }

    @Test
    public void actionSheetSingleItemWithoutCancelRow() {
        new ActionSheet.Builder(activity)
                .setItems(Arrays.asList("only"), null)
                .setHasCancelItem(false)
                .setCancelable(false)
                .build().show();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.action_sheet_list);
        View row = list.getChildAt(0);
        assertEquals(R.drawable.action_sheet_selector_single, drawableOf(row));
        assertEquals(View.GONE, row.findViewById(R.id.action_sheet_item_divider).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.action_sheet_cancel).getVisibility());
        // no listener: the tap is ignored; not cancelable: back keeps it
        row.performClick();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
