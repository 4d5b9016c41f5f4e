/*
 * Hosts a camera preview with a scan overlay and passes decoded code text to a callback. The
 * constructor stacks three children: the preview surface, an invisible frame marking the scan
 * area, and a ray image that is animated across that area. active() creates the ScanController on
 * its first call and starts it. The controller later asks the rect interface for the region to
 * decode, which by default is derived from the marker frame's bounds. freeze() and release() pause
 * and free the controller, and hideRay() turns off the ray for later active, freeze and
 * setScanRayPosition calls.
 */
package com.milavan.android.dynamic.widget;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milavan.android.dynamic.R;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.wireless.sdk.scan.alipayscan.CNMaScanResult;
import com.milavan.wireless.sdk.scan.alipayscan.MaEngineType;
import com.milavan.wireless.sdk.scan.alipayscan.ScanController;
import com.milavan.wireless.sdk.scan.alipayscan.ui.APTextureView;

public class CameraScanView extends FrameLayout{
    private static final String TAG = "CameraScanView";

    private APTextureView mScannerCameraView;
    private FrameLayout mRayView;
    private ImageView mImageView;
    private TranslateAnimation animation;

    private OnScanResult mOnScanResult;

    /**
     * These values are pushed into the controller when onInitScan creates it. Setters called
     * earlier take effect at the first active().
     */
    private MaEngineType mMaEngineType = MaEngineType.ALL;
    /**
     * Height and top offset of the scan area in pixels. They size the marker frame and set the
     * ray's travel range.
     */
    private int mScanRayHeight = 600;
    private int mMarginTop = 200;
    private ScanController mScanController;
    private boolean mHideRay = false;
    /**
     * The controller receives this field in onInitScan, so a replacement must be set before the
     * first active() to be used.
     */
    private ScanController.GetRectInterface mGetRectInterface = new ScanController.GetRectInterface() {
        @Override
        public Rect get() {
            return getScanRect(mRayView, mScanController.getBqcScanService().getCamera(),
                    mScannerCameraView.getWidth(), mScannerCameraView.getHeight());
        }
    };

    private boolean mNeedVibrator = true;

    public CameraScanView(Context context) {
        this(context, null);
    }

    public CameraScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Children are added in this order so that, later in the list, the ray image is drawn over
        // the marker frame and the preview.
        mScannerCameraView = new APTextureView(context);
        addView(mScannerCameraView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mRayView = new FrameLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mScanRayHeight);
        params.topMargin = mMarginTop;
        addView(mRayView, params);

        mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.scan_ray);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImageView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mImageView.setVisibility(INVISIBLE);
    }

    /**
     * Rewrites the existing layout params of the marker frame in place, then asks for a new layout
     * so the new size and margin apply.
     */
    private void renderRayView() {
        LayoutParams params = (LayoutParams) mRayView.getLayoutParams();
        params.height = mScanRayHeight;
        params.topMargin = mMarginTop;
        requestLayout();
    }

    /**
     * Does nothing to a running animation. With the defaults, the ray moves from y=200 to y=800
     * over 2000 ms and repeats without end.
     */
    public void startRayAnimation() {
        mImageView.setVisibility(VISIBLE);
        if (animation == null) {
            animation =
                    new TranslateAnimation(0, 0, mMarginTop, mScanRayHeight + mMarginTop);
            animation.setDuration(2000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            mImageView.startAnimation(animation);
        }
    }

    /**
     * Clearing the field lets the next startRayAnimation build a new animation from the current
     * height and margin.
     */
    public void stopRayAnimation() {
        mImageView.setVisibility(INVISIBLE);
        if (animation != null) {
            mImageView.clearAnimation();
            animation = null;
        }
    }

    /**
     * Once set, the flag is never cleared, so the ray stays off for the life of the view.
     */
    public void hideRay() {
        mHideRay = true;
        stopRayAnimation();
    }

    /**
     * Builds the controller only once; later active() calls reuse it.
     */
    private void onInitScan() {
        if (mScanController != null) {
            return;
        }
        mScanController = new ScanController();
        mScanController.init(getContext(), mScannerCameraView);
        mScanController.setScanType(mMaEngineType);
        mScanController.setNeedVibrator(mNeedVibrator);
        mScanController.setEngineCallback(new ScanController.EngineCallback() {
            @Override
            public void onResultMa(final CNMaScanResult cnMaScanResult) {
                // Logs at error level even on success. Only the first result is used, and a result
                // with no entries or empty text is ignored.
                LogUtil.e("ScanView", "scan success " +  ( cnMaScanResult.maScanResults.length > 0 ? cnMaScanResult.maScanResults[0].text : ""));
                if (cnMaScanResult.maScanResults.length > 0 && !TextUtils.isEmpty(cnMaScanResult.maScanResults[0].text)) {
                	if (mOnScanResult != null) {
                		mOnScanResult.onResult(cnMaScanResult.maScanResults[0].text);
					}
				} 
            }
        });

        mScanController.setGetRectInterface(mGetRectInterface);
    }

    /**
     * 计算扫描区域，目前是粗暴的方式；
     * 
     * 按照 Preivew 宽高*扫描框/TextView宽高
     */
    private Rect getScanRect(View rayView, Camera camera, int viewWidth, int viewHeight) {
        // Bounds of the marker frame in this view's coordinates, returned unscaled if the camera
        // parameters cannot be read.
        Rect scanRect = new Rect(rayView.getLeft(), rayView.getTop(), rayView.getRight(),
                rayView.getBottom());

        // 扫描时，扫描结果是对应预览尺寸的
        Camera.Size previewSize;
        try {
            previewSize = camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            return scanRect;
        }

        if (previewSize == null) {
            return null;
        }

        // The axes are crossed: the view's width is matched to the preview's height and the view's
        // height to the preview's width. With a 1080x1920 view and a 1280x720 preview, both scales
        // are 720/1080 and 1280/1920, about 0.667.
        int heightScreen = viewWidth;
        int widthScreen = viewHeight;
        int heightCamera = previewSize.height;
        int widthCamera = previewSize.width;
        double heightScale = (double) heightCamera / heightScreen;
        double widthScale = (double) widthCamera / widthScreen;

        LogUtil.d(TAG, "ray: " + rayView.getWidth() + " * " + rayView.getHeight());

        // Also crosses the rect's sides. Continuing that example, a ray from top 200 to bottom 800
        // becomes left 133 and right 533 in preview units.
        Rect newRect = new Rect((int) ((scanRect.top - 0) * widthScale), (int) ((scanRect.left - 0) * heightScale),
                (int) ((scanRect.bottom + 0) * widthScale), (int) ((scanRect.right + 0) * heightScale));

        newRect = new Rect(newRect.left < 0 ? 0 : newRect.left, newRect.top < 0 ? 0 : newRect.top,
                newRect.width() > previewSize.width ? previewSize.width : newRect.width(),
                newRect.height() > previewSize.height ? previewSize.height : newRect.height());

        // 宽高按 4 的倍数对齐
        newRect = new Rect(newRect.left / 4 * 4, newRect.top / 4 * 4,
                newRect.right / 4 * 4, newRect.bottom / 4 * 4);

        return newRect;
    }

    /**
     * Must be called before the first active() to replace the default region, since the controller
     * keeps what it was given at init.
     */
    public void setGetRectInterface(@NonNull ScanController.GetRectInterface getRectInterface) {
        mGetRectInterface = getRectInterface;
    }

    public void setNeedVibrator(boolean needVibrator) {
        mNeedVibrator = needVibrator;
        if (mScanController != null) {
            mScanController.setNeedVibrator(needVibrator);
        }
    }

    public void setOnScanResult(OnScanResult onScanResult) {
        this.mOnScanResult = onScanResult;
    }

    public ScanController getScanController() {
        return mScanController;
    }

    /**
     * Restarts the ray because startRayAnimation ignores calls while an animation exists, so the
     * new travel range would otherwise not take effect.
     */
    public void setScanRayPosition(int scanRayHeight, int marginTop) {
        this.mScanRayHeight = scanRayHeight;
        this.mMarginTop = marginTop;
        renderRayView();
        if (!mHideRay) {
            stopRayAnimation();
            startRayAnimation();
        }
    }

    /**
     * Uses the controller with no null check, so this needs active() to have run first. The same
     * holds for setScanSuccessInterval.
     */
    public void setFlash(boolean flash) {
        mScanController.turnFlash(flash);
    }

    public void setScanSuccessInterval(long interval) {
        mScanController.setScanSuccessInterval(interval);
    }

    public void setScanType(MaEngineType maEngineType) {
        this.mMaEngineType = maEngineType;
        if (mScanController != null) {
            mScanController.setScanType(this.mMaEngineType);
        }
    }

    /**
     * Creates the controller if needed before activating it, so this is the call that starts
     * scanning.
     */
    public void active() {
        onInitScan();

        mScanController.active();
        if (!mHideRay) {
            startRayAnimation();
        }
    }

    public void freeze() {
        if (!mHideRay) {
            stopRayAnimation();
        }
        // A scanner never made active has no controller yet.
        if (mScanController != null) {
            mScanController.freeze();
        }
    }

    /**
     * Leaves the controller field set, so a later active() reuses the same released controller and
     * does not build a new one.
     */
    public void release() {
        if (mScanController != null) {
            mScanController.release();
        }
    }

    public interface OnScanResult{
    	public void onResult(String result);
    }

}
