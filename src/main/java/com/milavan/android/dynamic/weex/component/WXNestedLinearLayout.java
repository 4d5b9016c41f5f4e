/*
 * Weex container hosting a NestedLinearLayout whose nested scroll range is recomputed at each
 * layout so that minVisibleHeight of it stays on screen. Its scroll listener decides which nested
 * children may scroll, looking only at RecyclerView offsets.
 */
package com.milavan.android.dynamic.weex.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.view.NestedScrollingChild;
import android.support.v7.widget.RecyclerView;

import com.milavan.android.dynamic.widget.NestedLinearLayout;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class WXNestedLinearLayout extends WXVContainer<NestedLinearLayout> {

    private static final String TAG = "WXNestedLinearLayout";

    private int mMinVisibleHeight = -1;

    public WXNestedLinearLayout(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @WXComponentProp(name = "minVisibleHeight")
    public void setMinVisibleHeight(String minVisibleHeight){
        // Only integer text is accepted; Integer.valueOf throws NumberFormatException on values
        // such as "12.5" or on null.
        mMinVisibleHeight = Integer.valueOf(minVisibleHeight);
    }
    @Override
    protected NestedLinearLayout initComponentHostView(@NonNull Context context) {
        NestedLinearLayout layout = new NestedLinearLayout(context);
        layout.setNestedScrollListener(mNestedScrollListener);
        return layout;
    }

    /**
     * minVisibleHeight is in a 750-unit-wide design scale. With a display 1080 pixels wide and
     * minVisibleHeight 100, the kept height is 100 * 1080 / 750 = 144, so a 600-pixel host gets
     * range 0 to 456. The host height is first capped at the parent's layout height, and the
     * capped value also goes to super.
     */
    @Override
    protected void setHostLayoutParams(NestedLinearLayout host, int width, int height, int left, int top, int right, int bottom) {
        int parentHeight = (int) getParent().getLayoutHeight();
        height = height > parentHeight ? parentHeight : height;
        int scrollRange = height - mMinVisibleHeight * getDisplayWidth() / 750 ;
        host.setNestedScrollRange(0, scrollRange);
        super.setHostLayoutParams(host, width, height, left, top, right, bottom);
    }

    private NestedLinearLayout.NestedScrollListener mNestedScrollListener = new NestedLinearLayout.NestedScrollListener() {
        // Children are never allowed to scroll up first.
        @Override
        public boolean canChildScrollUp(NestedLinearLayout parent, NestedScrollingChild child) {
            return false;
        }

        @Override
        public boolean canChildScrollDown(NestedLinearLayout parent, NestedScrollingChild child) {
            // only a RecyclerView scrolled away from its top can scroll down
            LogUtil.i(TAG, "canChildScrollDown");
            boolean ret = false;
            if(child instanceof RecyclerView) {
                int scrollOffset = ((RecyclerView)child).computeVerticalScrollOffset();
                LogUtil.i(TAG, "canChildScrollDown   verticalScrollOffset = " + scrollOffset);
                ret = (scrollOffset > 0);
            }else{
                LogUtil.i(TAG, "not RecyclerView");
            }
            return ret;
        }
    };

    /**
     * Returns 0 when the window manager or display is missing, which makes the kept height 0 and
     * the range the full height.
     */
    private int getDisplayWidth() {
        int width = 0;
        Activity ctx = (Activity) getInstance().getContext();
        if(null != ctx && null != ctx.getWindowManager() )
            if(null != ctx.getWindowManager().getDefaultDisplay()) {
                Point point = new Point();
                ctx.getWindowManager().getDefaultDisplay().getSize(point);
                width = point.x;
            }
        return width;
    }
}
