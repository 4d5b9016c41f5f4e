/*
 * Applies fixed colours and images from the library's resources to views by style name. Callers
 * pass one of the three style constants, and any other name leaves the view unchanged. Both
 * methods are reached through the single INSTANCE.
 */
package com.alibaba.security.biometrics.build;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.security.biometrics.facelivenesssdk.R;

/**
 * Applies the face-liveness screen's styles, taken from its resources, to images, texts and
 * buttons.
 */
public class ThemeManager {
    public static final String BACK_BUTTON_STYLE = "backButton";
    public static final String TEXT_STYLE = "text";
    public static final String BUTTON_STYLE = "button";

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public void applyImageStyle(ImageView view, String style) {
        if (BACK_BUTTON_STYLE.equals(style)) {
            view.setImageResource(R.drawable.face_back_button);
        }
    }

    public void applyStyle(View view, String style) {
        Resources res = view.getResources();
        if (BUTTON_STYLE.equals(style)) {
            // BUTTON_STYLE and TEXT_STYLE cast the view to TextView, so those styles need a
            // TextView or a subclass such as Button, else a ClassCastException is thrown.
            view.setBackgroundColor(res.getColor(R.color.face_button_color));
            ((TextView) view).setTextColor(res.getColor(R.color.face_button_text_color));
        } else if (TEXT_STYLE.equals(style)) {
            ((TextView) view).setTextColor(res.getColor(R.color.face_text_color));
        }
    }
}
