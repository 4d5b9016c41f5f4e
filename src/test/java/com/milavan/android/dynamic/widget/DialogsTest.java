package com.milavan.android.dynamic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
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
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        LogUtil.initialize("test");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int resOf(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void waitingDialogShowsLoadingSuccessAndFail() {
        WaitingDialog dialog = new WaitingDialog(activity);
        dialog.setTitle(R.string.common_loading);
        dialog.setTitle("ignored"); // an id set once wins at creation
        dialog.setType(WaitingDialog.TYPE_LOADING);
        dialog.show();
        View progress = dialog.findViewById(R.id.dialog_waiting_progress);
        android.widget.ImageView icon = dialog.findViewById(R.id.dialog_waiting_img_icon);
        assertEquals(activity.getString(R.string.common_loading), text(dialog, R.id.dialog_waiting_tv_title));
        assertEquals(View.GONE, icon.getVisibility());

        dialog.setType(WaitingDialog.TYPE_SUCCESS);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(R.drawable.common_success, resOf(icon.getDrawable()));
        dialog.setType(WaitingDialog.TYPE_FAIL);
        assertEquals(R.drawable.common_fail, resOf(icon.getDrawable()));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void confirmDialogThemesButtonsAndListener() {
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
        normal.setCancelButtonText("no");
        normal.setConfirmButtonText(""); // keeps the layout's label
        normal.setListener(listener);
        normal.show();
        assertEquals("title", text(normal, R.id.dialog_confirm_tv_title));
        assertEquals(View.GONE, normal.findViewById(R.id.dialog_confirm_tv_message).getVisibility());
        assertEquals("no", text(normal, R.id.dialog_confirm_btn_cancel));
        assertEquals(activity.getString(R.string.core_confirm), text(normal, R.id.dialog_confirm_btn_confirm));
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
        View message = warn.findViewById(R.id.dialog_confirm_tv_message);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dialog_confirm_message_margin_top_notitle),
                ((LinearLayout.LayoutParams) message.getLayoutParams()).topMargin);
        assertEquals(View.GONE, warn.findViewById(R.id.dialog_confirm_layout_btn).getVisibility());
        assertEquals("yes", text(warn, R.id.dialog_confirm_btn_confirm_single));
        warn.findViewById(R.id.dialog_confirm_btn_confirm_single).performClick();
        assertFalse(warn.isShowing());
        assertEquals(Arrays.asList("cancel", "confirm"), clicks);
    }

    @Test
    public void actionSheetListsItemsAndReportsTaps() {
        new ActionSheet.Builder(activity)
                .setItems(Arrays.asList("a", "b", "c"), new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onItemClick(ActionSheet actionSheet, int position) {
                        clicks.add("item " + position);
                    }
                })
                .build().show();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.action_sheet_list);
        assertEquals(3, list.getChildCount());
        View middle = list.getChildAt(1);
        View bottom = list.getChildAt(2);
        assertEquals("b", ((TextView) middle.findViewById(R.id.action_sheet_item_tv)).getText().toString());
        assertEquals(R.drawable.action_sheet_selector_top, resOf(list.getChildAt(0).getBackground()));
        assertEquals(R.drawable.action_sheet_selector_middle, resOf(middle.getBackground()));
        assertEquals(R.drawable.action_sheet_selector_bottom, resOf(bottom.getBackground()));
        assertEquals(View.GONE, bottom.findViewById(R.id.action_sheet_item_divider).getVisibility());

        middle.performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.action_sheet_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("item 1"), clicks);
    }
}
