package com.milavan.wireless.sdk.scan.alipayscan.ui;

import android.content.Context;
import android.view.TextureView;

/**
 * The view that shows the camera preview.
 */
public class APTextureView extends TextureView {
    public APTextureView(Context context) {
        super(context);
    }
}
