/*
 * Stacks a full-size camera preview, an invisible frame that marks the scan area, and a ray image,
 * and drives a ScanController from them. The controller is built lazily on the first active()
 * call. From then on it asks this view for the scan rectangle, which ScanUtil derives from the
 * frame's screen position and the camera preview size. Decoded results come back through the
 * engine callback, and only the first non-empty text reaches the OnScanResult listener. setFlash,
 * setScanSuccessInterval, freeze and release call the controller directly, so active() has to have
 * run before any of them.
 */
package com.milavan.wireless.sdk.scan.alipayscan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milavan.wireless.sdk.scan.R;
import com.milavan.wireless.sdk.scan.alipayscan.CNMaScanResult;
import com.milavan.wireless.sdk.scan.alipayscan.MaEngineType;
import com.milavan.wireless.sdk.scan.alipayscan.ScanController;
import com.milavan.wireless.sdk.scan.alipayscan.util.ScanUtil;

public class ScanView extends FrameLayout {
    private ScanController mScanController;
    private OnScanResult mOnScanResult;
    /**
     * A type set before active() is held here and applied when onInitScan builds the controller.
     */
    private MaEngineType mMaEngineType = MaEngineType.ALL;
    private FrameLayout mRayView;
    private APTextureView mScannerCameraView;
    private ImageView mImageView;


    private TranslateAnimation animation;

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScannerCameraView = new APTextureView(context);
        addView(mScannerCameraView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mRayView = new FrameLayout(context);
        // mScanRayHeight and mMarginTop are declared below, but their initializers run before this
        // constructor body, so the frame starts 600 px tall with a 200 px top margin.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScanRayHeight);
        layoutParams.topMargin = mMarginTop;
        addView(mRayView, layoutParams);

        mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.scan_ray);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The ray stays hidden until startScaleAnimation makes it visible.
        mImageView.setVisibility(INVISIBLE);
    }

    private int mScanRayHeight = 600;
    private int mMarginTop = 200;

    /**
     * Writes the current height and margin onto the frame's existing layout params and requests a
     * relayout, so the scan rectangle follows the new position.
     */
    private void renderRayView(){
        LayoutParams layoutParams = (LayoutParams) mRayView.getLayoutParams();
        layoutParams.height = mScanRayHeight;
        layoutParams.topMargin = mMarginTop;
        requestLayout();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public void startScaleAnimation(){
        mImageView.setVisibility(VISIBLE);
        // The null check keeps a second call from restarting a running animation;
        // setScanRayPosition clears the field first to force new bounds.
        if(animation == null){
            // Slides the ray from the frame's top to its bottom, 200 to 800 px with the defaults,
            // over two seconds, repeating forever.
            animation = new TranslateAnimation(0, 0, mMarginTop, mScanRayHeight + mMarginTop);
            animation.setDuration(2000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            mImageView.startAnimation(animation);
        }
    }

    public void stopScaleAnimation(){
        mImageView.setVisibility(INVISIBLE);
        // Resetting the field lets the next startScaleAnimation build a new animation from the
        // current bounds.
        if(animation != null){
            mImageView.clearAnimation();
            animation = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void onInitScan(){
        // Returning early makes repeated active() calls reuse the same controller and callbacks.
        if(mScanController != null){
            return;
        }
        mScanController = new ScanController();
        mScanController.init(getContext(), mScannerCameraView);
        mScanController.setScanType(mMaEngineType);
        mScanController.setEngineCallback(new ScanController.EngineCallback() {
            @Override
            public void onResultMa(CNMaScanResult cnMaScanResult) {

                Log.e("ScanView", "scan success "+(cnMaScanResult.maScanResults.length > 0 ? cnMaScanResult.maScanResults[0].text : ""));
                // Only the first decoded result is forwarded, and only when its text is non-empty;
                // an empty result array sends nothing.
                if(cnMaScanResult.maScanResults.length > 0 && !TextUtils.isEmpty(cnMaScanResult.maScanResults[0].text)){
                    if(mOnScanResult != null){
                        mOnScanResult.onResult(cnMaScanResult.maScanResults[0].text);
                    }
                }
            }
        });
        mScanController.setGetRectInterface(new ScanController.GetRectInterface() {
            @Override
            public Rect get() {
                // Computed on every call from the frame's current screen position, so a change
                // from setScanRayPosition is picked up the next time the controller asks.
                return ScanUtil.getScanRect(mRayView, mScanController.getBqcScanService().getCamera(), mScannerCameraView.getWidth(), mScannerCameraView.getHeight());
            }
        });
    }

    public void setOnScanResult(OnScanResult onScanResult) {
        this.mOnScanResult = onScanResult;
    }

    public void setScanRayPosition(int height, int marginTop){
        this.mScanRayHeight = height;
        this.mMarginTop = marginTop;
        renderRayView();
        // Stopping before starting rebuilds the animation with the new height and margin.
        stopScaleAnimation();
        startScaleAnimation();
    }

    public void setFlash(boolean isFlash){
        mScanController.turnFlash(isFlash);
    }

    public void setScanSuccessInterval(long time) {
        mScanController.setScanSuccessInterval(time);
    }

    public void setScanType(MaEngineType maEngineType) {
        this.mMaEngineType = maEngineType;
        // Before the controller exists the type is only stored.
        if(mScanController != null){
            mScanController.setScanType(this.mMaEngineType);
        }
    }

    public void active() {
        // Creates the controller on first use, then resumes scanning and shows the ray.
        onInitScan();
        mScanController.active();
        startScaleAnimation();
    }

    public void freeze() {
        stopScaleAnimation();
        mScanController.freeze();
    }

    public void release() {
        mScanController.release();
    }

    public interface OnScanResult {
        void onResult(String msg);
    }
}
