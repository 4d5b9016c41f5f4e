/*
 * Shows centred toasts using the application context, reusing one Toast so that a new message
 * replaces the current one instead of queueing behind it.
 */
package com.milavan.android.dynamic.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.milavan.android.dynamic.GlobalHolder;

/**
 * Toast辅助类
 *
 */
public class ToastUtil {
    /**
     * Shared across calls; the first show sets it and cancelToast clears it.
     */
    private static Toast mToast;

    public static void show(int stringId) {
        show(GlobalHolder.getApplication().getString(stringId));
    }

    public static void show(String text) {
      show(text, Toast.LENGTH_LONG);
    }

    public static void show(int stringId, int duration) {
        show(GlobalHolder.getApplication().getString(stringId), duration);
    }

    public static void show(String text, int duration) {
      try {
        if (mToast == null) {
          mToast = Toast.makeText(GlobalHolder.getApplication(), text, duration);
        } else {
          mToast.setText(text);
          mToast.setDuration(duration);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
      } catch (Exception ex) {
        // Any exception while creating or showing the toast is printed and swallowed.
        ex.printStackTrace();
      }
    }

    public static void cancelToast() {
        if (null != mToast) {
            mToast.cancel();
            // Cleared after cancel so that the next show builds a fresh Toast instead of reusing
            // the cancelled one.
            mToast = null;
        }
    }
}
