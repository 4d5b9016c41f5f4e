/*
 * Fades a view in from alpha 0 to 1 over the given time, and forwards the animation's start,
 * repeat and end to the caller's listener.
 */
package com.alibaba.security.biometrics.build;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil {

    /**
     * Shows the view and fades it in over the given milliseconds.
     */
    public static void startAnimation(View view, long duration, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        // The view is made visible first; a GONE or INVISIBLE view would otherwise run the fade
        // without being shown.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
