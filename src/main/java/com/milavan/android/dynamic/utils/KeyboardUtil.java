/*
 * Shows and hides the soft keyboard through InputMethodManager, and detects keyboard changes by
 * watching global layout on an activity's decor view. observeSoftKeyboard registers the layout
 * listener that an OnSoftKeyboardChangeListener builds and caches. removeObserveSoftKeyboard
 * unregisters that same cached instance, so both calls must receive the same listener object. On
 * each layout pass the visible window frame is compared with the decor view height to derive a
 * keyboard height, and onSoftKeyBoardChange is called whenever that height differs from the
 * previous one.
 */
package com.milavan.android.dynamic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.milavan.tmsx.middleware.utils.LogUtil;

/**
 * Keyboard utility
 */
public class KeyboardUtil {
    private static final String TAG = "KeyboardUtil";

    /**
     * Delay in milliseconds used when showKeyboard is asked to show the keyboard after a delay.
     */
    public static final int SHOW_KEYBOARD_DELAY_TIME = 200;

    /**
     * displays the soft input for a view with an optional delay time
     */
    public static void showKeyboard(final EditText editText, boolean delay) {
        showKeyboard(editText, delay ? SHOW_KEYBOARD_DELAY_TIME : 0);
    }

    public static void showKeyboard(final EditText editText, int delay) {
        LogUtil.d(TAG, "showKeyboard, delay: " + delay);
        if (editText == null) {
            return;
        }

        // Without focus the input method cannot attach to the field, so the show request is
        // abandoned.
        if (!editText.requestFocus()) {
            LogUtil.w(TAG, "showSoftInput() can not get focus");
            return;
        }

        // A positive delay posts the request on the EditText's message queue; zero or a negative
        // value shows the keyboard at once.
        if (delay > 0) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final InputMethodManager imm = (InputMethodManager) editText.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, delay);
        } else {
            final InputMethodManager imm = (InputMethodManager) editText.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }

    }


    public static boolean hideKeyboard(View view) {
        LogUtil.d(TAG, "hideKeyboard");
        if (view == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns whether the hide request was accepted; HIDE_NOT_ALWAYS leaves the keyboard up if
        // it was shown with SHOW_FORCED.
        return imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 监听软键盘变化
     * @param activity
     * @param l 监听时的调用
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener l) {
        if (activity == null || l == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver()
            .addOnGlobalLayoutListener(l.createOnGlobalLayoutListener(activity));
    }

    /**
     * 移除对软键盘高度的监听
     * @param activity 上下文
     * @param l 监听时的调用
     */
    public static void removeObserveSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener l) {
        if (activity == null || l == null || l.getOnGlobalLayoutListener() == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older releases only offer
        // the deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(
                    l.getOnGlobalLayoutListener());
        } else {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(
                    l.getOnGlobalLayoutListener());
        }
    }

    /**
     * Interface definition for a callback to be invoked when soft keyboard show or hide.
     */
    public static abstract class OnSoftKeyboardChangeListener {

        /**
         * Called when soft keyboard show or hide.
         *
         * @param keyboardHeight
         * @param isShow
         */
        public abstract void onSoftKeyBoardChange(int keyboardHeight, boolean isShow);

        /**
         * Cached layout listener, null until createOnGlobalLayoutListener runs; it stays bound to
         * the decor view of the activity passed on that first call, and later activities are
         * ignored.
         */
        public ViewTreeObserver.OnGlobalLayoutListener listener;

        /**
         * 获取监听器
         * @return
         */
        public ViewTreeObserver.OnGlobalLayoutListener getOnGlobalLayoutListener() {
            return listener;
        }

        /**
         * 创建视图树监听器
         * @param activity 上下文
         * @return 视图树监听器
         */
        public ViewTreeObserver.OnGlobalLayoutListener createOnGlobalLayoutListener(final Activity activity) {
            if (listener == null) {
                final View decorView = activity.getWindow().getDecorView();
                listener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    // Starts at -1 so that the first layout pass always reports.
                    int previousKeyboardHeight = -1;

                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        int displayHeight = rect.bottom - rect.top;
                        int height = decorView.getHeight();
                        // The part of the decor view not covered by the visible frame counts as
                        // keyboard height, e.g. a decor height of 2000 and a visible height of
                        // 1200 give 800.
                        int keyboardHeight = height - displayHeight;
                        if (previousKeyboardHeight != keyboardHeight) {
                            // shown is true when more than 80% of the height is visible, which is
                            // read as the keyboard being hidden, hence the negation: 1200/2000 =
                            // 0.6 reports isShow true, while 1900/2000 = 0.95 reports false with
                            // height 100.
                            boolean shown = ((double) displayHeight / height) > 0.8;
                            onSoftKeyBoardChange(keyboardHeight, !shown);
                        }
                        previousKeyboardHeight = keyboardHeight;
                    }

                };
            }
            return listener;
        }
    }
}
