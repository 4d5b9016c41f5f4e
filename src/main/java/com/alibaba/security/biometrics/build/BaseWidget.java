package com.alibaba.security.biometrics.build;

import android.graphics.Point;
import android.view.WindowManager;

import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;

/**
 * A part of the face-liveness screen: finds its views in the layout, shows, hides, fits and
 * themes them.
 */
public abstract class BaseWidget {

    protected FaceLivenessLayout layout;
    protected WindowManager windowManager;

    public BaseWidget(FaceLivenessLayout layout, WindowManager windowManager) {
        this.layout = layout;
        this.windowManager = windowManager;
    }

    public abstract void initWidget();

    public abstract void showWidget();

    public abstract void hideWidget();

    public abstract void destroyWidget();

    public abstract void fitInActualScreen(Point realScreenSize, int screenWidth);

    public abstract void applyTheme();
}
