/*
 * Moves the whole vertical layout up and down with setY between two Y bounds while a child view
 * scrolls inside it. Drags reach onNestedPreScroll and onNestedScroll, which call scroll to shift
 * the layout and report how far it moved. Flings go from onNestedPreFling to startFling, and the
 * end of a gesture goes from onStopNestedScroll to snapToDestination. Both animated paths end in
 * smoothScrollWithDuration, whose single ValueAnimator feeds onAnimationUpdate. The listener
 * decides whether the child can still scroll, and both bounds are 0 until setNestedScrollRange is
 * called.
 */
package com.milavan.android.dynamic.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.milavan.android.dynamic.utils.MathUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

/**
 * 自定义可嵌套滚动的LinearLayout
 */
public class NestedLinearLayout extends LinearLayout implements NestedScrollingParent, ValueAnimator.AnimatorUpdateListener {

    /**
     * Answers whether a nested child can still scroll; this class calls only canChildScrollDown,
     * passing either a direct child or the inner view of a BounceRecyclerView.
     */
    public interface NestedScrollListener {

        boolean canChildScrollUp(NestedLinearLayout parent, NestedScrollingChild child);

        boolean canChildScrollDown(NestedLinearLayout parent, NestedScrollingChild child);

    }

    private static final String TAG = "NestedLinearLayout";

    /**
     * Upper limit in milliseconds for any animated move, applied in smoothScrollWithDuration after
     * the duration has been computed.
     */
    private static final int MAX_SCROLL_DURATION = 300;

    private NestedScrollingParentHelper mParentHelper;

    private NestedScrollListener mListener;

    /**
     * Created on the first animated move and reused afterwards; it is null until then, which
     * onStartNestedScroll and onStopNestedScroll check.
     */
    private ValueAnimator mValueAnimator;

    /**
     * Bounds for getY() in the parent's coordinates; scroll clamps to them, and snapToDestination
     * and startFling animate to one of them.
     */
    private int mStartY;

    private int mEndY;

    private Interpolator mInterpolator = new DecelerateInterpolator();

    public NestedLinearLayout(Context context) {
        super(context);
        initView();
    }

    public NestedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Vertical orientation is forced, and the helper records the accepted axes that
        // getNestedScrollAxes later reports.
        setOrientation(LinearLayout.VERTICAL);
        mParentHelper = new NestedScrollingParentHelper(this);
    }

    public void setNestedScrollListener(NestedScrollListener listener) {
        mListener = listener;
    }

    /**
     * 设置可滚动的范围, 开始移动的Y坐标和结束移动的Y坐标
     *
     * @param startY 开始的Y坐标
     * @param endY 结束移动的Y坐标
     */
    public void setNestedScrollRange(int startY, int endY) {
        mStartY = startY;
        mEndY = endY;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        LogUtil.d(TAG, "onStartNestedScroll   <---");
        LogUtil.d(TAG, "onStartNestedScroll   nestedScrollAxes = " + axes);
        // Only vertical scrolls are joined; accepting one stops any running snap or fling
        // animation, so the finger takes over from the current position.
        boolean isScroll = (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        if (isScroll && mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        LogUtil.d(TAG, "onStartNestedScroll   --->");
        return isScroll;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        LogUtil.d(TAG, "onNestedScrollAccepted   <---");
        LogUtil.d(TAG, "onNestedScrollAccepted   nestedScrollAxes = " + axes);
        mParentHelper.onNestedScrollAccepted(child, target, axes);
        LogUtil.d(TAG, "onNestedScrollAccepted   --->");
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // 在NestedScrollingChild滚动之前, 拦截滚动

        LogUtil.d(TAG, "onNestedPreScroll   <---");
        // Positive dy moves the layout up before the child scrolls. Negative dy moves it down only
        // when the listener says the child cannot scroll down. consumed[1] gets the distance
        // actually moved, so the child scrolls only the rest: 10 of 30 px when a bound stops the
        // layout after 10.
        if (dy != 0) {
            if (dy < 0) {
                if (!canChildScrollDown(target)) {
                    consumed[1] = scroll(dy);
                }
            } else {
                consumed[1] = scroll(dy);
            }
        }
        LogUtil.d(TAG, String.format("onNestedPreScroll   dx = %d, dy = %d, consumedX = %d, consumedY = %d", dx, dy, consumed[0], consumed[1]));
        LogUtil.d(TAG, "onNestedPreScroll   --->");
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        LogUtil.d(TAG, "onNestedScroll   <---");
        LogUtil.d(TAG, String.format("onNestedScroll   dxConsumed = %d, dyConsumed = %d, dxUnconsumed = %d, dyUnconsumed = %d", dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed));
        if (dyUnconsumed < 0) {
            // 子View未消耗的向下滚动由自身处理
            scroll(dyUnconsumed);
        }
        LogUtil.d(TAG, "onNestedScroll   --->");
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        LogUtil.d(TAG, "onNestedPreFling   <---");
        LogUtil.d(TAG, String.format("onNestedPreFling, velocityX = %f, velocityY = %f", velocityX, velocityY));
        LogUtil.d(TAG, "onNestedPreFling   --->");
        if (velocityY > 0) {
            // 向上移动, 反之向下移动
            return startFling(velocityY);
        } else {
            // When the child can still scroll down, returning false leaves the fling to it;
            // otherwise the layout flings toward mEndY. A true result from startFling tells the
            // child that the parent took the fling.
            if (canChildScrollDown(target)) {
                return false;
            }
            return startFling(velocityY);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        LogUtil.d(TAG, "onNestedFling   <---");
        LogUtil.d(TAG, String.format("onNestedFling   velocityX = %f, velocityY = %f, consumed = %b", velocityX, velocityY, consumed));
        LogUtil.d(TAG, "onNestedFling   --->");
        // Flings are handled only in onNestedPreFling; returning false leaves the post-scroll
        // fling unclaimed.
        return false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        LogUtil.d(TAG, "onStopNestedScroll   <---");
        mParentHelper.onStopNestedScroll(target);
        // Snaps only when no animation is running, so a move that onNestedPreFling started is not
        // replaced by the snap.
        if (mValueAnimator == null || !mValueAnimator.isRunning()) {
            snapToDestination();
        }
        LogUtil.d(TAG, "onStopNestedScroll   --->");
    }

    @Override
    public int getNestedScrollAxes() {
        LogUtil.d(TAG, "getNestedScrollAxes   <---");
        LogUtil.d(TAG, "getNestedScrollAxes   --->");
        return mParentHelper.getNestedScrollAxes();
    }

    // 通过监听器判断正在滚动的子View(或BounceRecyclerView的内部View)是否还能向下滚动
    private boolean canChildScrollDown(View target) {
        // Without a listener the child counts as unable to scroll down, so downward drags and
        // flings move the layout.
        if (mListener == null) {
            return false;
        }
        int count = getChildCount();
        boolean childScrolling = false;
        // A direct NestedScrollingChild that matches target returns true at once. For a
        // BounceRecyclerView the target is its swipe layout, and the listener is asked about its
        // inner view. Once one answers true, later BounceRecyclerViews are not asked.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof NestedScrollingChild && target == child) {
                if (mListener.canChildScrollDown(this, (NestedScrollingChild) child)) {
                    return true;
                }
            }
            if (!childScrolling && child instanceof BounceRecyclerView) {
                BounceRecyclerView bounceRecyclerView = (BounceRecyclerView) child;
                if (bounceRecyclerView.getSwipeLayout() == target) {
                    childScrolling = mListener.canChildScrollDown(this, bounceRecyclerView.getInnerView());
                }
            }
        }
        return childScrolling;
    }

    private int scroll(int dy) {
        final float currentY = getY();
        // Both branches give currentY - dy: for currentY 100, dy 30 gives 70 and dy -50 gives 150.
        float y = dy < 0
                ? currentY + Math.abs(dy) // 向下滚动
                : currentY - dy; // 向上滚动
        // The return value is currentY minus the clamped y, positive when moving up. If a bound
        // stops the move part way, only the part actually moved counts as consumed.
        y = MathUtil.clamp(y, mStartY, mEndY);
        setY(y);
        return (int) (currentY - y);
    }

    private void snapToDestination() {
        int startY = mStartY;
        // For bounds 0 and 400 the midpoint is 200, so a layout at 150 snaps to 0 and one at 250
        // snaps to 400. A layout exactly at the midpoint goes to mEndY.
        int middleY = ((startY + mEndY) >> 1);
        float y = getY();
        y = y < middleY
                ? startY
                : mEndY;
        // Velocity 0 makes smoothScroll derive the duration from the distance.
        if (y != getY()) {
            smoothScroll(getY(), y, 0);
        }
    }

    private boolean startFling(float velocityY) {
        final float currentY = getY();
        // Negative velocity moves toward mEndY and positive toward mStartY. If the layout is
        // already at or past that bound, false is returned and the fling stays with the child.
        if (velocityY < 0) {
            if (currentY < mEndY) {
                smoothScroll(currentY, mEndY, velocityY);
                return true;
            }
        } else {
            if (currentY > mStartY) {
                smoothScroll(currentY, mStartY, velocityY);
                return true;
            }
        }
        return false;
    }

    private void smoothScroll(float startY, float endY, float velocity) {
        LogUtil.d(TAG, String.format("smoothScroll   startY = %f, endY = %f, velocity = %f", startY, endY, velocity));

        final float absDis = Math.abs(endY - startY);
        if (absDis == 0) {
            return;
        }
        final float absVelocity = Math.abs(velocity);
        int duration;
        // With a velocity, the time is twice distance over speed: 300 px at 3000 px/s gives 2 *
        // 100 = 200 ms. Without one it is (distance / height + 1) * 150, so 300 px in a 600 px
        // view gives 225 ms. A zero height yields Infinity, which the int cast turns into
        // Integer.MAX_VALUE; either result is capped at 300 ms later.
        if (absVelocity > 0) {
            duration = 2 * Math.round(1000 * (absDis / absVelocity));
        } else {
            float pageDelta = absDis / getHeight();
            duration = (int) ((pageDelta + 1) * 150);
        }
        smoothScrollWithDuration(startY, endY, duration);
    }

    private void smoothScrollWithDuration(float startY, float endY, int duration) {
        LogUtil.d(TAG, String.format("smoothScrollWithDuration   startY = %f, endY = %f, duration = %d", startY, endY, duration));

        // One animator is kept, and a running move is cancelled before the new values are set, so
        // two animations never drive setY at once.
        if (mValueAnimator == null) {
            mValueAnimator = new ValueAnimator();
            mValueAnimator.setInterpolator(mInterpolator);
            mValueAnimator.addUpdateListener(this);
        } else {
            mValueAnimator.cancel();
        }

        duration = Math.min(duration, MAX_SCROLL_DURATION);
        mValueAnimator.setDuration(duration);
        mValueAnimator.setFloatValues(startY, endY);
        mValueAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame puts the layout at the interpolated Y without clamping; every caller passes
        // mStartY or mEndY as the end value.
        float value = (float) animation.getAnimatedValue();
        setY(value);
    }
}
