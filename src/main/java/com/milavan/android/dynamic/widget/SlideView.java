/*
 * Draws a pill-shaped slide-to-confirm control: a background track, a centred hint text and a
 * thumb bitmap that the user drags from left to right. Touch events move mThumbPosX between
 * mThumbMinPosX and mThumbMaxPosX, and onMeasure computes those limits from the width, the padding
 * and the current thumb bitmap. onDraw repaints the track, text and thumb from that position.
 * mState goes from idle to sliding on a press inside the thumb, then to success when the thumb
 * reaches the right end, or to fail on a release short of it. After a failure a ValueAnimator
 * slides the thumb back, and reset returns the view to idle.
 */
package com.milavan.android.dynamic.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.utils.DisplayUtil;
import com.milavan.android.dynamic.utils.MathUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

public class SlideView extends View {

    private static final String TAG = "SlideView";
    /**
     * Touch handling and drawing branch on these values. A new drag only starts from STATE_IDLE,
     * the hint text is drawn only in it, and STATE_SUCCESS selects the success thumb.
     */
    private static final int STATE_IDLE = 0x01;
    private static final int STATE_SLIDING = 0x02;
    private static final int STATE_SUCCESS = 0x03;
    private static final int STATE_FAIL = 0x04;

    /**
     * Length in milliseconds of the animation that returns the thumb to the start after a failed
     * slide.
     */
    private static final long DURATION = 300;

    private int mState;
    private Paint mPaintBg;
    private Paint mPaintText;
    private Paint mPaintThumb;
    private String mText;

    private final int mDefaultTextSize;
    private final int mDefaultHeight;

    /**
     * Left edge of the thumb in view pixels. It stays within mThumbMinPosX..mThumbMaxPosX while
     * dragging, and the track's left end follows it.
     */
    private int mThumbPosX;
    private int mThumbMinPosX;
    private int mThumbMaxPosX;
    /**
     * Gap in pixels between the thumb and each end of the view; it sets both movement limits.
     */
    private int mPadding;
    /**
     * Touch x that the next move's offset is measured from. It is set on a press that starts a
     * drag and then advanced only by whole pixels.
     */
    private float mLastX;

    private final int mColorBg;
    private final int mColorText;

    /**
     * The thumb shows mThumbBmpDisable when the view is disabled, mThumbBmpSuccess after a
     * success, and mThumbBmpIdle otherwise. Each instance decodes all three in its constructor.
     */
    private Bitmap mThumbBmpDisable;
    private Bitmap mThumbBmpIdle;
    private Bitmap mThumbBmpSuccess;

    private SlideListener mListener;
    private ValueAnimator mValueAnimator;
    private Interpolator mInterpolator;

    /**
     * All three constructors do the same setup: 20 sp text, a 60 dp default height and 3 dp
     * padding converted to pixels, fixed colours, a decelerating interpolator for the reset
     * animation and the three thumb bitmaps, then initView.
     */
    public SlideView(Context context) {
        super(context);
        mDefaultTextSize = DisplayUtil.sp2px(getContext(), 20);
        mDefaultHeight = DisplayUtil.dip2px(getContext(), 60);
        mPadding = DisplayUtil.dip2px(getContext(), 3);
        mColorBg = Color.parseColor("#B3B7BD");

        mColorText = getResources().getColor(R.color.weex_color_white);
        mState = STATE_IDLE;
        mInterpolator = new DecelerateInterpolator();

        mThumbBmpDisable = BitmapFactory.decodeResource(getResources(), R.drawable.slide_right_disable);
        mThumbBmpIdle = BitmapFactory.decodeResource(getResources(), R.drawable.slide_right);
        mThumbBmpSuccess = BitmapFactory.decodeResource(getResources(), R.drawable.slide_done);

        initView(null);
    }

    /**
     * Used for XML inflation; the attributes reach initView so that text and enabled can be read
     * from them.
     */
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultTextSize = DisplayUtil.sp2px(getContext(), 20);
        mDefaultHeight = DisplayUtil.dip2px(getContext(), 60);
        mPadding = DisplayUtil.dip2px(getContext(), 3);
        mColorBg = Color.parseColor("#B3B7BD");

        mColorText = getResources().getColor(R.color.weex_color_white);
        mState = STATE_IDLE;
        mInterpolator = new DecelerateInterpolator();

        mThumbBmpDisable = BitmapFactory.decodeResource(getResources(), R.drawable.slide_right_disable);
        mThumbBmpIdle = BitmapFactory.decodeResource(getResources(), R.drawable.slide_right);
        mThumbBmpSuccess = BitmapFactory.decodeResource(getResources(), R.drawable.slide_done);

        initView(attrs);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultTextSize = DisplayUtil.sp2px(getContext(), 20);
        mDefaultHeight = DisplayUtil.dip2px(getContext(), 60);
        mPadding = DisplayUtil.dip2px(getContext(), 3);
        mColorBg = Color.parseColor("#B3B7BD");

        mColorText = getResources().getColor(R.color.weex_color_white);
        mState = STATE_IDLE;
        mInterpolator = new DecelerateInterpolator();

        mThumbBmpDisable = BitmapFactory.decodeResource(getResources(), R.drawable.slide_right_disable);
        mThumbBmpIdle = BitmapFactory.decodeResource(getResources(), R.drawable.slide_right);
        mThumbBmpSuccess = BitmapFactory.decodeResource(getResources(), R.drawable.slide_done);

        initView(attrs);
    }

    /**
     * Reads the optional text and enabled attributes, with enabled defaulting to true, and then
     * builds the three paints. When attrs is null, as from the one-argument constructor, no text
     * is set and the view keeps the platform's default enabled state.
     */
    private void initView(AttributeSet attrs){
        LogUtil.d(TAG, "initView");
        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.SlideView);

            String text = typedArray.getString(R.styleable.SlideView_text);
            boolean enabled = typedArray.getBoolean(R.styleable.SlideView_enabled, true);

            typedArray.recycle();

            LogUtil.d(TAG, "initView, text: " + text + ", enabled: " + enabled);
            setText(text);
            setEnabled(enabled);
        }

        mPaintBg = new Paint();
        mPaintBg.setTextAlign(Paint.Align.CENTER);
        mPaintBg.setTextSize(mDefaultTextSize);
        mPaintBg.setColor(mColorBg);


        mPaintText = new Paint();
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(mDefaultTextSize);
        mPaintText.setColor(mColorText);


        // The thumb paint only smooths how the bitmap is drawn; its size and colours come from the
        // bitmap itself.
        mPaintThumb = new Paint();
        mPaintThumb.setAntiAlias(true);
        mPaintThumb.setDither(true);
    }

    public void setText(String text){
        mText = text;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        mListener = listener;
    }

    /**
     * Same as reset(false): the thumb snaps back to the start with no animation.
     */
    public void reset() {
        reset(false);
    }

    /**
     * With animation, the thumb glides back and reset() runs when the animation ends. Without
     * animation, the position, the last touch x and the state return to idle at once and a redraw
     * is requested.
     */
    public void reset(boolean animation) {
        if (animation) {
            startResetAnimation();
        } else {
            mLastX = 0;
            mThumbPosX = mThumbMinPosX;
            mState = STATE_IDLE;
            invalidate();
        }
    }

    /**
     * Width always takes the size the parent offers, whatever the mode. Height is the exact size
     * when one is given, otherwise the 60 dp default. For example, a 300 px wide view with 3 px
     * padding and a 54 px wide thumb gives a travel range from 3 to 300 - 54 - 3 = 243.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize; //WRAP_CONTENT, MATCH_PARENT
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : mDefaultHeight;

        setMeasuredDimension(width, height);

        mThumbMinPosX = mPadding;
        // The thumb width comes from whichever bitmap getThumbBitmap picks for the current state
        // and enabled flag.
        mThumbMaxPosX = getMeasuredWidth() - getThumbBitmap().getWidth() - mPadding;

        // Every measure pass returns the thumb to the start and the state to idle, so the new
        // limits hold from there.
        reset();

        LogUtil.d(TAG, "onMeasure, width = " + width + ", height = " + height);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawText(canvas);
        drawThumb(canvas);
    }

    /**
     * Draws the track as a rounded bar from the thumb's left edge to the right end: a circle of
     * radius half the height at each end, joined by a rectangle. As the thumb moves right, the
     * left end moves with it, so the part already passed is no longer filled. With height 60 and
     * the thumb 40 px past the start, the left circle's centre is at 30 + 40 = 70.
     */
    private void drawBackground(Canvas canvas) {
        float r = getMeasuredHeight() / 2f;

        float leftX = r + (mThumbPosX - mThumbMinPosX);
        canvas.drawCircle(leftX, r, r, mPaintBg);
        canvas.drawRect(leftX, 0f, getMeasuredWidth() - r, getMeasuredHeight(), mPaintBg);
        canvas.drawCircle(getMeasuredWidth() - r, r, r, mPaintBg);
    }

    /**
     * The hint is drawn only when it is non-empty and only in the idle state. It is centred
     * horizontally at half the width, and vertically at the baseline DisplayUtil computes for the
     * height, text and paint.
     */
    private void drawText(Canvas canvas) {
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        if (STATE_IDLE != mState) {
            return;
        }
        int cx = getMeasuredWidth() >> 1;
        int cy = DisplayUtil.getCenterVerticalBaselineY(getMeasuredHeight(), mText, mPaintText);
        canvas.drawText(mText, cx, cy, mPaintText);
    }

    private void drawThumb(Canvas canvas) {
        Bitmap thumbBitmap = getThumbBitmap();
        // The right shift halves the spare height, which centres the thumb vertically.
        canvas.drawBitmap(thumbBitmap, mThumbPosX, (getMeasuredHeight() - thumbBitmap.getHeight()) >> 1, mPaintThumb);
    }

    /**
     * Returns true for every event, enabled or not, so this view keeps receiving the rest of each
     * gesture. When the view is disabled, all events are consumed and ignored. UP and CANCEL both
     * end a drag.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUp();
                break;

            default:
                break;

        }
        return true;
    }

    private void touchDown(float x, float y) {
        // The parent is told not to intercept from the first press, even if no drag starts, so a
        // scrolling parent cannot take over the swipe. touchUp lifts this again.
        getParent().requestDisallowInterceptTouchEvent(true);

        if (STATE_IDLE != mState) {
            LogUtil.w(TAG, "touchDown disallow");
            return;
        }
        if (canSlide(x)) {
            LogUtil.d(TAG, "touchDown, start slide");
            mLastX = x;
            mState = STATE_SLIDING;
        }
    }

    private void touchMove(float x, float y) {
        // The thumb only moves while sliding. Once it reaches the end, the state becomes success,
        // so later moves and the release do nothing more and the success callback fires once per
        // drag.
        if (STATE_SLIDING == mState) {
            float offsetX = x - mLastX;

            // The compound assignment truncates the float into an int, rounding the move down to
            // whole pixels. mLastX advances by the same whole pixels, so sub-pixel parts add up
            // over the next moves.
            mThumbPosX += offsetX;
            // Clamping keeps the thumb on the track. A move left of the start stays at
            // mThumbMinPosX, and a move past the end stops at mThumbMaxPosX, which then counts as
            // success.
            mThumbPosX = MathUtil.clamp(mThumbPosX, mThumbMinPosX, mThumbMaxPosX);
            mLastX += Math.floor(offsetX);

            if (isSuccess()) {
                mState = STATE_SUCCESS;
                invokeCallback(true);
            }
            invalidate();
        }
    }

    private void touchUp() {
        // Releasing anywhere short of the end reports failure and starts the animation back to the
        // start. The state stays STATE_FAIL until that animation ends, so presses made during it
        // are rejected by touchDown.
        if (STATE_SLIDING == mState) {
            if (isSuccess()) {
                mState = STATE_SUCCESS;
                invokeCallback(true);
            } else {
                mState = STATE_FAIL;
                invokeCallback(false);

                startResetAnimation();
            }
            invalidate();
        }
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Accepts x only between the thumb's left edge and that edge plus the thumb width, both ends
     * included; y is not checked. For a thumb at 3 that is 54 px wide, any x from 3 to 57 starts a
     * drag.
     */
    private boolean canSlide(float x) {
        if (!isEnabled()) {
            return false;
        }
        int thumbWidth = getThumbBitmap().getWidth();
        int minX = mThumbPosX;
        int maxX = mThumbPosX + thumbWidth;

        LogUtil.d(TAG, "canSlide, min: " + minX + ", max: " + maxX + ", x: " + x);

        if (x < minX || x > maxX) {
            return false;
        }
        return true;
    }

    /**
     * Since the position is clamped, reaching success means it equals mThumbMaxPosX exactly.
     */
    private boolean isSuccess() {
        return mThumbPosX >= mThumbMaxPosX;
    }

    private void invokeCallback(boolean success) {
        LogUtil.d(TAG, "invokeCallback, success: " + success);
        // With no listener set, outcomes are only logged.
        if (null != mListener) {
            mListener.onSlide(success);
        }
    }

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Moves the thumb to each animated int value and redraws, and the track's left end
            // follows it.
            mThumbPosX = (int) valueAnimator.getAnimatedValue();

            invalidate();
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {
            LogUtil.d(TAG, "onAnimationStart");
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            LogUtil.d(TAG, "onAnimationEnd");
            // Android also calls this after a cancel, so a cancelled reset animation still ends in
            // the idle state.
            reset();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            LogUtil.d(TAG, "onAnimationCancel");
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Creates the animator once and reuses it after that. Cancelling a running animation first
     * triggers onAnimationEnd, which snaps the thumb to the start, so a restarted animation begins
     * from there. The thumb then decelerates from its current position to mThumbMinPosX over
     * DURATION.
     */
    private void startResetAnimation() {
        LogUtil.d(TAG, "startResetAnimation");

        if (null == mValueAnimator) {
            mValueAnimator = new ValueAnimator();
            mValueAnimator.setInterpolator(mInterpolator);
            mValueAnimator.addUpdateListener(mAnimatorUpdateListener);
            mValueAnimator.addListener(mAnimatorListener);
        } else {
            mValueAnimator.cancel();
        }
        mValueAnimator.setDuration(DURATION);
        mValueAnimator.setIntValues(mThumbPosX, mThumbMinPosX);

        mValueAnimator.start();
    }

    private Bitmap getThumbBitmap() {
        if (isEnabled()) {
            return (STATE_SUCCESS == mState) ? mThumbBmpSuccess : mThumbBmpIdle;
        } else {
            return mThumbBmpDisable;
        }
    }

    private void recycleThumbBitmaps() {
        LogUtil.d(TAG, "recycleThumbBitmaps");
        if (null != mThumbBmpDisable && !mThumbBmpDisable.isRecycled()) {
            mThumbBmpDisable.recycle();
            mThumbBmpDisable = null;
        }
        if (null != mThumbBmpIdle && !mThumbBmpIdle.isRecycled()) {
            mThumbBmpIdle.recycle();
            mThumbBmpIdle = null;
        }
        if (null != mThumbBmpSuccess && !mThumbBmpSuccess.isRecycled()) {
            mThumbBmpSuccess.recycle();
            mThumbBmpSuccess = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Receives true when the thumb reaches the end and false when it is released short of it.
     */
    public interface SlideListener {
        void onSlide(boolean state);
    }

}
