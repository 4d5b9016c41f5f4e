/*
 * Weex list component that builds the default bounce list view and then turns on nested scrolling
 * for its swipe layout, so scrolling inside the list can be shared with an enclosing
 * nested-scrolling parent.
 */
package com.milavan.android.dynamic.weex.component;

import android.content.Context;

import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.list.WXListComponent;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

public class WXNestedScrollList extends WXListComponent {
    private static final String TAG = "WXNestedScrollList";
    public WXNestedScrollList(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData basicComponentData){
        super(instance, parent,lazy, basicComponentData);
    }

    @Override
    protected BounceRecyclerView generateListView(Context context, int orientation){
        BounceRecyclerView recyclerView = super.generateListView(context, orientation);
        if(recyclerView.getSwipeLayout() != null) {
            // A Throwable here is only logged, so the list view is still returned without nested
            // scrolling.
            try {
                recyclerView.getSwipeLayout().setNestedScrollingEnabled(true);
            }catch (Throwable ex){
                LogUtil.e(TAG, ex.getMessage());
            }
        }
        return recyclerView;
    }

}
