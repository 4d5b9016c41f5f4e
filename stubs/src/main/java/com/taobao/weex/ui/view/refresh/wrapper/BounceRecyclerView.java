// Stand-in for the Weex SDK (a renderer, not rebuilt here): a list view wrapped in a swipe
// layout; the swipe layout is the view that takes part in nested scrolling.
package com.taobao.weex.ui.view.refresh.wrapper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

public class BounceRecyclerView extends FrameLayout {
    private final FrameLayout mSwipeLayout;
    private final RecyclerView mInnerView;

    public BounceRecyclerView(Context context, int orientation) {
        super(context);
        mInnerView = new RecyclerView(context);
        mInnerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        mSwipeLayout = new FrameLayout(context);
        mSwipeLayout.addView(mInnerView);
        addView(mSwipeLayout);
    }

    public FrameLayout getSwipeLayout() {
        return mSwipeLayout;
    }

    public RecyclerView getInnerView() {
        return mInnerView;
    }
}
