/*
 * Robolectric tests of the dialog and view widgets: WaitingDialog, ConfirmDialog, ActionSheet,
 * SlideView and SignatureView. The helpers read a dialog's text by id, find the resource id a
 * drawable was inflated from, send touches straight to onTouchEvent at y 30 with only x varying,
 * and draw a view onto a 300x100 canvas whose shadow records text draws and a description of what
 * was drawn. Listener results from a test collect in `events`, which holds strings, positions or
 * booleans depending on the test. The SignatureView tests save into a temporary folder and read
 * back the JPEG bounds.
 */
package com.milavan.android.dynamic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavan.android.dynamic.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    /**
     * Shared by the listeners of one test; JUnit makes a new instance for each test, so it starts
     * empty every time.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before any dialog is shown
        // over it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int resOf(android.graphics.drawable.Drawable drawable) {
        // Returns the resource id the drawable was created from, so tests can compare it with
        // R.drawable constants.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x) {
        // Arguments are downTime 0, eventTime 0, the action, x, y 30 and meta state 0; calling
        // onTouchEvent directly skips touch dispatch through the parent.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 30, 0));
    }

    /**
     * A drag is down at `from`, a single move to `to`, and up at `to`, so the view sees one jump
     * with no steps in between.
     */
    public static void drag(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    /** The canvas a view draws on, as Robolectric's legacy graphics describe it. */
    private static Canvas drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void waitingDialogShowsLoadingSuccessAndFail() {
        WaitingDialog dialog = new WaitingDialog(activity);
        dialog.setTitle(R.string.common_loading);
        dialog.setType(WaitingDialog.TYPE_LOADING);
        dialog.show();
        ImageView icon = dialog.findViewById(R.id.dialog_waiting_img_icon);
        assertEquals(activity.getString(R.string.common_loading), text(dialog, R.id.dialog_waiting_tv_title));
        // In loading mode the icon is hidden.
        assertEquals(View.GONE, icon.getVisibility());

        dialog.setType(WaitingDialog.TYPE_SUCCESS);
        // Success hides the progress view and sets the icon to common_success, and fail switches
        // it to common_fail.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_waiting_progress).getVisibility());
        assertEquals(R.drawable.common_success, resOf(icon.getDrawable()));
        dialog.setType(WaitingDialog.TYPE_FAIL);
        assertEquals(R.drawable.common_fail, resOf(icon.getDrawable()));
        // Back does not dismiss this dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void confirmDialogThemesButtonsAndListener() {
        ConfirmDialog.OnButtonClickListener listener = new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onCancel(Dialog dialog) {
                events.add("cancel");
            }

            @Override
            public void onConfirm(Dialog dialog) {
                events.add("confirm");
            }
        };
        ConfirmDialog normal = new ConfirmDialog(activity);
        normal.setTitle("title");
        normal.setCancelButtonText("no");
        normal.setConfirmButtonText(""); // keeps the layout's label
        normal.setListener(listener);
        normal.show();
        assertEquals("title", text(normal, R.id.dialog_confirm_tv_title));
        assertEquals("no", text(normal, R.id.dialog_confirm_btn_cancel));
        assertEquals(activity.getString(R.string.core_confirm), text(normal, R.id.dialog_confirm_btn_confirm));
        // The cancel click closes the dialog and calls onCancel, adding "cancel" to events.
        normal.findViewById(R.id.dialog_confirm_btn_cancel).performClick();
        assertFalse(normal.isShowing());

        ConfirmDialog warn = new ConfirmDialog(activity);
        warn.setTheme(ConfirmDialog.THEME_WARN);
        // No title is set here, so the title view is hidden and the message takes the no-title top
        // margin.
        warn.setMessage("sure?");
        // In single-button mode the pair of buttons is hidden and the single confirm button closes
        // the dialog and calls onConfirm.
        warn.setSingleButton(true);
        warn.setListener(listener);
        warn.show();
        assertEquals(View.GONE, warn.findViewById(R.id.dialog_confirm_tv_title).getVisibility());
        View message = warn.findViewById(R.id.dialog_confirm_tv_message);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dialog_confirm_message_margin_top_notitle),
                ((LinearLayout.LayoutParams) message.getLayoutParams()).topMargin);
        assertEquals(View.GONE, warn.findViewById(R.id.dialog_confirm_layout_btn).getVisibility());
        warn.findViewById(R.id.dialog_confirm_btn_confirm_single).performClick();
        assertFalse(warn.isShowing());
        // Both dialogs share one listener, so the list holds the two taps in the order they were
        // made.
        assertEquals(Arrays.asList("cancel", "confirm"), events);
    }

    @Test
    public void actionSheetListsItemsAndReportsTaps() {
        new ActionSheet.Builder(activity)
                .setItems(Arrays.asList("a", "b", "c"), (sheet, position) -> events.add(position))
                .build().show();
        // Idling the main looper lets the RecyclerView lay out its rows before they are counted.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.action_sheet_list);
        assertEquals(3, list.getChildCount());
        View middle = list.getChildAt(1);
        View bottom = list.getChildAt(2);
        assertEquals("b", ((TextView) middle.findViewById(R.id.action_sheet_item_tv)).getText().toString());
        // With three items every position case appears: the first row gets the top selector, the
        // middle row the middle one, the last row the bottom one, and the last row's divider is
        // hidden.
        assertEquals(R.drawable.action_sheet_selector_top, resOf(list.getChildAt(0).getBackground()));
        assertEquals(R.drawable.action_sheet_selector_middle, resOf(middle.getBackground()));
        assertEquals(R.drawable.action_sheet_selector_bottom, resOf(bottom.getBackground()));
        assertEquals(View.GONE, bottom.findViewById(R.id.action_sheet_item_divider).getVisibility());

        // Tapping an item reports its position, 1, and leaves the sheet open; only the cancel
        // button closes it.
        middle.performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.action_sheet_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList((Object) 1), events);
    }

    @Test
    public void slideViewReportsEndOfDragSpringsBackAndHidesText() {
        SlideView view = new SlideView(activity);
        // The view is given a parent and laid out at 300x60, so drags are measured against a width
        // of 300.
        new FrameLayout(activity).addView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 60);
        view.setSlideListener(events::add);
        view.setText("slide");
        // Before any drag the label is drawn once.
        assertEquals(1, shadowOf(drawn(view)).getTextHistoryCount());

        // Dragging from x 10 to 400, past the 300-pixel width, reports true, and the label is no
        // longer drawn.
        drag(view, 10, 400);
        assertEquals(0, shadowOf(drawn(view)).getTextHistoryCount());
        drag(view, 290, 0); // after success drags are ignored until reset
        // reset makes the view accept drags again.
        view.reset();
        // Stopping at 100 reports false and starts the spring-back; the drag that follows during
        // the spring-back adds nothing.
        drag(view, 10, 100);
        drag(view, 100, 400); // refused during the spring-back
        assertEquals(Arrays.asList((Object) true, false), events);
        // Advancing the clock by 500 ms lets the spring-back finish.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        drag(view, 200, 400); // misses the thumb
        // A disabled view ignores the drag; once it is enabled again, a full drag from 10 reports
        // true.
        view.setEnabled(false);
        drag(view, 10, 400);
        view.setEnabled(true);
        drag(view, 10, 400);
        assertEquals(Arrays.asList((Object) true, false, true), events);
    }

    /**
     * Checks that the file begins with the JPEG start marker, then decodes only the bounds, so
     * outWidth and outHeight are set without loading pixels.
     */
    private static BitmapFactory.Options jpeg(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF)); // JPEG start marker
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    @Test
    public void signatureViewDrawsClearsAndSavesJpeg() throws Exception {
        SignatureView view = new SignatureView(activity);
        // Laid out at 200x100, so the full-size save below is 200 wide.
        view.layout(0, 0, 200, 100);
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_MOVE, 11); // under the tolerance: ignored
        touch(view, MotionEvent.ACTION_MOVE, 60);
        touch(view, MotionEvent.ACTION_UP, 60);
        // the strokes live in the view's bitmap, which the view draws
        assertTrue(shadowOf(drawn(view)).getDescription().contains("Path"));

        // The sign directory does not exist under the temporary root, so the file can only be read
        // back if save creates it.
        String out = tmp.getRoot() + "/sign/a.jpg";
        view.save(out);
        assertEquals(200, jpeg(out).outWidth);

        view.clear();
        assertFalse(shadowOf(drawn(view)).getDescription().contains("Path"));
        // blank page: the crop keeps the top-left pixel and the margin below and right of it
        view.save(out, true, 30);
        // Margin 30 on a blank page: 1 kept pixel plus 30 gives 31.
        assertEquals(31, jpeg(out).outHeight);
    }

    @Test
    public void signatureViewCropKeepsTheInkEdgesAndABlankPage() throws Exception {
        SignatureView view = new SignatureView(activity);
        view.layout(0, 0, 200, 100);
        String out = tmp.getRoot() + "/crop.jpg";
        // A blank page with margin 0 crops to the single top-left pixel: width 1.
        view.save(out, true, 0);
        assertEquals(1, jpeg(out).outWidth);

        // legacy graphics draw no path pixels, so the ink is set pixel by pixel
        Bitmap bitmap = ReflectionHelpers.getField(view, "mBitmap");
        // The ink spans x 50 to 59 and y 40 to 44, so a margin-0 crop is 59 - 50 + 1 = 10 wide and
        // 44 - 40 + 1 = 5 high.
        bitmap.setPixel(50, 40, Color.BLACK);
        bitmap.setPixel(59, 44, Color.BLACK);
        view.save(out, true, 0);
        assertEquals(10, jpeg(out).outWidth);
        assertEquals(5, jpeg(out).outHeight);
    }
}
