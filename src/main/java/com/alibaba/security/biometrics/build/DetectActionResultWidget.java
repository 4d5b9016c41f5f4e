/*
 * Shows the outcome of a face liveness attempt in an overlay: a success screen, an error screen
 * built from an error code, or a transparent pause after too many touches. showErrorResult turns a
 * raw code into a title, optional content, button text and a return code. Along the way it may
 * rewrite the code, first after asking the auth callback whether to retry, then after comparing
 * the retry count with the configured threshold. showFailResult fills the views, animates the
 * container, and wires buttons that report once through the ResultListener and hide the overlay
 * 200 ms later. The shared Handler carries those delayed tasks, and initWidget must run before the
 * rest.
 */
package com.alibaba.security.biometrics.build;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity;
import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.util.LogUtil;

/**
 * 人脸行为活体检测结果，Widget
 */
public class DetectActionResultWidget extends BaseWidget {

    /**
     * The overlay's root view; its visibility and alpha show or hide the whole result.
     */
    private RelativeLayout container;
    private ImageView      icon;
    private TextView       title;
    private TextView       content;
    private Button         button;
    private ImageView      backButton;                                 // 返回按钮
    private Button         otherButton;                                // 用户自定义按钮

    /**
     * Bound to the looper of the thread that builds the widget; it also carries the two-second
     * touch-too-much task.
     */
    private Handler        handler       = new Handler();              // 延时隐藏handler

    public DetectActionResultWidget(FaceLivenessLayout layout, WindowManager windowManager) {
        super(layout, windowManager);
    }

    @Override
    public void initWidget() {
        LogUtil.debug("DetectActionResultWidget", "[initWidget] start ...");

        // Every later method uses these views without null checks, so this lookup must happen
        // first.
        container = ViewFinder.findView(layout, R.id.abfl_widget_detectactionresult,
                                        RelativeLayout.class);
        icon = ViewFinder.findView(layout, R.id.abfl_widget_dar_icon, ImageView.class);
        title = ViewFinder.findView(layout, R.id.abfl_widget_dar_title, TextView.class);
        content = ViewFinder.findView(layout, R.id.abfl_widget_dar_content, TextView.class);
        backButton = ViewFinder.findView(layout, R.id.abfl_widget_dar_back_btn, ImageView.class);
        button = ViewFinder.findView(layout, R.id.abfl_widget_dar_btn, Button.class);
        otherButton = ViewFinder.findView(layout, R.id.abfl_widget_dar_other_btn, Button.class);

        LogUtil.debug("DetectActionResultWidget", "[initWidget] ... end");
    }

    @Override
    public void showWidget() {
        LogUtil.debug("DetectActionResultWidget", "[showWidget] start ...");

        container.setVisibility(View.VISIBLE);

        LogUtil.debug("DetectActionResultWidget", "[showWidget] ... end");
    }

    @Override
    public void hideWidget() {
        LogUtil.debug("DetectActionResultWidget", "[hideWidget] start ...");

        container.setVisibility(View.GONE);

        LogUtil.debug("DetectActionResultWidget", "[hideWidget] ... end");
    }

    @Override
    public void destroyWidget() {
        LogUtil.debug("DetectActionResultWidget", "[destroyWidget] start ...");

        if (container != null) {
            // Stops the entry animation that showFailResult may have started.
            container.clearAnimation();
        }
        // Drops the pending touch-too-much and delayed hide tasks.
        handler.removeCallbacksAndMessages(null);

        LogUtil.debug("DetectActionResultWidget", "[destroyWidget] ... end");
    }

    /**
     * Scales each child's current layout params and text size in place: heights and vertical
     * margins by screenHeight/1334, widths and horizontal margins by displayWidth/750. Integer
     * math truncates, so a 100 px top margin on a 1920 px display becomes 100*1920/1334 = 143.
     * Each call multiplies the values already set, so calling it again scales them again.
     */
    @Override
    public void fitInActualScreen(Point realScreenSize, int screenWidth) {
        LogUtil.debug("DetectActionResultWidget", "[fitInActualScreen] start ... --circleDiameter: " + screenWidth);

        Display display = windowManager.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int screenHeight = display.getHeight();

        LayoutParams params;

        // icon
        params = (LayoutParams) icon.getLayoutParams();
        params.topMargin = params.topMargin * screenHeight / 1334;
        params.height = params.height * screenHeight / 1334;
        // The width copies the scaled height, which keeps the icon square.
        params.width = params.height;
        icon.setLayoutParams(params);

        // title
        params = (LayoutParams) title.getLayoutParams();
        params.topMargin = params.topMargin * screenHeight / 1334;
        // The height is 1.5 times the current text size scaled to the display; it is read before
        // the text size itself is rescaled just below.
        params.height = (int) (title.getTextSize() * 1.5 * screenHeight / 1334);
        // Widths are fixed fractions of the display width, 610/750 here and 650/750 for the
        // content; on a 1080 px display this one is 1080*610/750 = 878.
        params.width = displayWidth * 610 / 750;
        title.setLayoutParams(params);
        // COMPLEX_UNIT_PX matches the pixel value getTextSize returns, so the size is scaled
        // without a density conversion.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() * screenHeight / 1334);
        // content
        params = (LayoutParams) content.getLayoutParams();
        params.topMargin = params.topMargin * screenHeight / 1334;
        params.height = (int) (content.getTextSize() * 1.5 * screenHeight / 1334);
        params.width = displayWidth * 650 / 750;
        content.setLayoutParams(params);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, content.getTextSize() * screenHeight / 1334);
        // backButton
        params = (LayoutParams) backButton.getLayoutParams();
        params.height = params.height * screenHeight / 1334;
        params.leftMargin = params.leftMargin * displayWidth / 750;
        // The right margin mirrors the left margin after the left one has been scaled.
        params.rightMargin = params.leftMargin;
        params.topMargin = params.topMargin * screenHeight / 1334;
        backButton.setLayoutParams(params);
        // button
        params = (LayoutParams) button.getLayoutParams();
        // Only this button's height and text size are scaled; its width and margins keep their
        // layout values.
        params.height = params.height * screenHeight / 1334;
        button.setLayoutParams(params);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() * screenHeight / 1334);
        // otherButton
        params = (LayoutParams) otherButton.getLayoutParams();
        // The other button gets only its top margin and text size scaled.
        params.topMargin = params.topMargin * screenHeight / 1334;
        otherButton.setLayoutParams(params);
        otherButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherButton.getTextSize() * screenHeight / 1334);

        LogUtil.debug("DetectActionResultWidget", "[fitInActualScreen] ... end");
    }

    @Override
    public void applyTheme() {
        LogUtil.debug("DetectActionResultWidget", "[applyTheme] start ...");

        // Styles only the back button, title, content and main button through the ThemeManager
        // singleton; the icon and the other button keep their layout styling.
        ThemeManager.getInstance().applyImageStyle(backButton, ThemeManager.BACK_BUTTON_STYLE);
        ThemeManager.getInstance().applyStyle(title, ThemeManager.TEXT_STYLE);
        ThemeManager.getInstance().applyStyle(content, ThemeManager.TEXT_STYLE);
        ThemeManager.getInstance().applyStyle(button, ThemeManager.BUTTON_STYLE);

        LogUtil.debug("DetectActionResultWidget", "[applyTheme] ... end");
    }

    /**
     * Fills the overlay for a failure, starts a 500 ms AnimationUtil animation on the container,
     * and wires the buttons. Any exception is logged and reported instead of thrown, which can
     * leave the overlay only partly filled.
     */
    private void showFailResult(final int errorCode, String titleValue, String contentValue,
                                String btnText, final FaceLivenessLayout.ResultListener listener,
                                boolean showOtherBtn) {
        try {
            title.setText(titleValue);
            button.setText(btnText);
            icon.setImageResource(R.drawable.face_result_icon_fail);

            // Both buttons are made visible again because showSuccessResult hides them.
            button.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            AnimationUtil.startAnimation(container, 500, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // A null contentValue is cleared and hidden. showErrorResult passes an empty string
            // rather than null when it has no content, so in that case the view stays visible but
            // blank.
            if (contentValue != null) {
                content.setText(contentValue);
            } else {
                content.setText("");
            }
            // INVISIBLE, not GONE, so the content view keeps its space in the layout.
            content.setVisibility(contentValue == null ? View.INVISIBLE : View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        //防止多次回调listener
                        button.setOnClickListener(null);
                        // Reports the return code that showErrorResult chose, with 0 as the second
                        // value.
                        listener.onResult(errorCode, 0);
                        // The hide runs 200 ms after reporting and is posted on the shared
                        // handler, so destroyWidget can cancel it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideWidget();
                            }
                        }, 200);
                    } catch (Throwable e) {
                        LogUtil.error("DetectActionResultWidget", e);
                        ErrorReporter.getInstance().report(e);
                    }
                }
            });

            // The caller passes this flag from the showOtherButton config value.
            if (showOtherBtn) {
                otherButton.setVisibility(View.VISIBLE);
                otherButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            //防止多次回调listener
                            otherButton.setOnClickListener(null);
                            // Reports the fixed code 157 with 1, whatever error is on screen.
                            listener.onResult(157, 1);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideWidget();
                                }
                            }, 200);
                        } catch (Throwable e) {
                            LogUtil.error("DetectActionResultWidget", e);
                            ErrorReporter.getInstance().report(e);
                        }
                    }
                });
            } else {
                otherButton.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable e) {
            LogUtil.error("DetectActionResultWidget", e);
            ErrorReporter.getInstance().report(e);
        }

    }

    /**
     * Shows only the ok icon and the success title, with every button and the content hidden.
     */
    public void showSuccessResult() {
        LogUtil.debug("DetectActionResultWidget", "[showSuccessDetectActionResult] start ...");

        icon.setImageResource(R.drawable.face_result_icon_ok);
        title.setText(R.string.face_liveness_success);
        content.setVisibility(View.INVISIBLE);
        button.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        showWidget();
        // Alpha is reset here because handleTouchTooMuch leaves the container transparent until
        // its delayed task runs.
        container.setAlpha(1f);

        LogUtil.debug("DetectActionResultWidget", "[showSuccessDetectActionResult] ... end");
    }

    /**
     * 行为活体结果处理
     *
     * @param errorCode 行为活体错误码
     * @param listener  结果监听
     */
    public void showErrorResult(int errorCode, final FaceLivenessLayout.ResultListener listener) {
        LogUtil.debug("DetectActionResultWidget", "[showErrorDetectActionResult] start ... --detectError: " + errorCode);

        int detectError = 0;
        String title = "";
        String content = "";
        String btnText = "";
        int returnCode = 0;
        // The results of getActivity and getAuthContext are used without null checks.
        FaceLivenessActivity activity = layout.getActivity();
        AuthContext authContext = activity.getAuthContext();
        Resources resources = activity.getResources();

        detectError = errorCode;

        // The default button text; cases below that never set btnText keep this retry label.
        btnText = resources.getString(R.string.face_detect_dialog_btn_retry);
        //询问外部是否继续重试，返回非 0 时转为对应的终止错误码
        if (detectError == 1059
            || detectError == 1058
            || detectError == 1057
            || detectError == 1061
            || detectError == 1063
            || detectError == 1062
            || detectError == 1012
        ) {
            // For the listed codes, the auth callback decides whether to retry. A return of 0
            // keeps the code, 1 turns it into 1071, and any other non-zero value into 1072; both
            // rewrites map to return code 162 below. If the callback throws, the error is reported
            // and the original code is kept.
            try {
                int ret = authContext.getAuthCallback().onBeforeRetry(authContext, new Bundle());
                if (ret != 0) {
                    if (ret == 1) {
                        detectError = 1071;
                    } else {
                        detectError = 1072;
                    }
                }
            } catch (Throwable e) {
                LogUtil.error("DetectActionResultWidget", e);
                ErrorReporter.getInstance().report(e);
            }
        }

        // The count comes from the DetectState singleton and the threshold from the K_RT_THRESHOLD
        // config int. This check runs after the callback rewrite, so a code already turned into
        // 1071 or 1072 is not replaced. With a threshold of 3 and a count of 3, code 1059 becomes
        // 1024.
        int currentRetryCount = DetectState.getInstance().getRetryCount();
        int maxRetryCount = activity.getLivenessConfig().getParams().getInt("K_RT_THRESHOLD");
        //重试次数达到阈值并且错误码为以下三个时，提示超过重试次数
        if (currentRetryCount >= maxRetryCount &&
            (detectError == 1059
             || detectError == 1058
             || detectError == 1012)
            ) {
            detectError = 1024;
        }

        // Each case sets the title, optional content, button text and the return code passed to
        // the listener; several raw codes share one result, for example 103 and 1016 both give
        // 10013.
        switch (detectError) {
            case 103:
            case 1016:
                title = resources.getString(R.string.face_detect_camera_configuration_nofront_title);
                btnText = resources.getString(R.string.face_detect_dialog_btn_ok);
                returnCode = 10013;
                break;
            case 154:
            case 1017:
                title = resources.getString(R.string.face_detect_camera_configuration_cpu_low_title);
                btnText = resources.getString(R.string.face_detect_dialog_btn_ok);
                returnCode = 10014;
                break;
            case 170:
                title = resources.getString(R.string.face_detect_camera_configuration_cpu_low_title);
                btnText = resources.getString(R.string.face_detect_dialog_btn_ok);
                returnCode = 170;
                break;
            case 102:
            case 1014:
            case 1015:
                title = resources.getString(R.string.face_detect_camera_no_permission_title);
                content = resources.getString(R.string.face_detect_camera_open_permission_text);
                btnText = resources.getString(R.string.face_detect_alert_dialog_msg_ok_text);
                returnCode = 10012;
                break;
            case 1005:
                title = resources.getString(R.string.face_detect_dialog_quality_not_enough_error);
                btnText = resources.getString(R.string.face_detect_dialog_btn_retry);
                returnCode = 10009;
                break;
            case 1009:
                title = resources.getString(R.string.face_detect_dialog_algorithm_init_error);
                btnText = resources.getString(R.string.face_detect_dialog_btn_ok);
                returnCode = 10010;
                break;
            case 1073:
                title = resources.getString(R.string.face_detect_dialog_preview_frame_error);
                btnText = resources.getString(R.string.face_detect_dialog_btn_ok);
                returnCode = 10010;
                break;
            case 1012:
                title = resources.getString(R.string.face_liveness_action_fail);
                resources.getString(R.string.face_liveness_action_fail_msg);
                // The tip depends on the failure type recorded in DetectState: ACTIONBLEND,
                // NOTVIDEO and OCCLUSION each have their own text, and any other type gets the
                // common tip.
                content = DetectState.getInstance().getDetectFailedType() == LivenessDetector.DetectFailedType.ACTIONBLEND.getValue
                    () ?
                    resources
                        .getString(R.string.face_liveness_action_fail_tip_action_wrong) :
                    DetectState.getInstance().getDetectFailedType() == LivenessDetector
                        .DetectFailedType.NOTVIDEO.getValue() ?
                        resources.getString(R.string.face_liveness_action_fail_tip_face_error) :
                        DetectState.getInstance().getDetectFailedType() == LivenessDetector
                            .DetectFailedType.OCCLUSION.getValue() ?
                            resources.getString(R.string.face_liveness_action_fail_tip_occlusion) :
                            resources.getString(R.string.face_liveness_action_fail_tip_common);
                returnCode = 1012;
                break;
            // 1059 and 1058 set no btnText and share return code 10002, so both keep the retry
            // label set before the switch.
            case 1059:
                title = resources.getString(R.string.face_liveness_action_fail);
                content = resources.getString(R.string.face_liveness_action_fail_msg_timeout);
                returnCode = 10002;
                break;

            case 1058:
                title = resources.getString(R.string.face_liveness_action_fail);
                content = resources.getString(R.string.face_liveness_adjust_fail_msg);
                returnCode = 10002;
                break;

            case 1056:
                title = resources.getString(R.string.face_liveness_upload_fail);
                content = resources.getString(R.string.face_liveness_upload_fail_msg);
                returnCode = 1056;
                break;
            case 1057:
                title = resources.getString(R.string.face_liveness_recognize_fail);
                content = resources.getString(R.string.face_liveness_recognize_fail_msg);
                returnCode = 1057;
                break;
            case 1061:
            case 1062:
                title = resources.getString(R.string.face_detect_reflect_fail);
                btnText = resources.getString(R.string.face_detect_dialog_btn_retry);
                returnCode = 1061;
                break;
            case 1063:
                title = resources.getString(R.string.face_detect_recap_fail);
                btnText = resources.getString(R.string.face_detect_dialog_btn_retry);
                returnCode = 1063;
                break;
            // Reached either with 1024 passed in directly or through the retry-threshold rewrite
            // above.
            case 1024:
                title = resources.getString(R.string.face_liveness_reach_retry_threshold);
                btnText = resources.getString(R.string.face_liveness_ok);
                returnCode = 1024;
                break;

            // Neither 10004 nor 1051 sets button text, so both keep the default retry label.
            case 10004:
            case 1051:
                returnCode = 10004;
                title = resources.getString(R.string.face_detect_dialog_interrupt_error);
                break;
            case 10007:
                title = resources.getString(R.string.face_detect_dialog_network_error);
                btnText = resources.getString(R.string.face_detect_dialog_btn_reupload);
                returnCode = 10007;
                break;
            case 10020:
                returnCode = 10020;
                title = resources.getString(R.string.face_detect_windows_close);
                btnText = resources.getString(R.string.face_detect_dialog_btn_sure);
                break;

            // 用户自定义重试文案
            case 1070:
                // Nothing in this method rewrites a code to 1070; it arrives only as input, and
                // like 1071 and 1072 it reports 162.
                returnCode = 162;
                title = resources.getString(R.string.face_liveness_business_reach_retry_threshold_first);
                btnText = resources.getString(R.string.face_liveness_ok);
                break;
            case 1071:
                returnCode = 162;
                title = resources.getString(R.string.face_liveness_business_reach_retry_threshold_1);
                btnText = resources.getString(R.string.face_liveness_ok);
                break;
            case 1072:
                returnCode = 162;
                title = resources.getString(R.string.face_liveness_business_reach_retry_threshold_2);
                btnText = resources.getString(R.string.face_liveness_ok);
                break;
        }
        // A code that no case matches leaves title as initialised above. If StringUtil.isEmpty
        // reports it empty, showFailResult is skipped, so no overlay appears and the listener is
        // never called.
        if (!StringUtil.isEmpty(title)) {
            // Bundle.getBoolean falls back to false when the config has no showOtherButton entry.
            showFailResult(returnCode, title, content, btnText, listener,
                           activity.getLivenessConfig().getParams().getBoolean("showOtherButton", false));
        }

        LogUtil.debug("DetectActionResultWidget", "[showErrorDetectActionResult] ... end");
    }

    /**
     * Makes the overlay visible but fully transparent for two seconds, then hides it, restores its
     * alpha and reports 10004 to the listener; no text or icon is set here.
     */
    public void handleTouchTooMuch(final FaceLivenessLayout.ResultListener listener) {
        LogUtil.debug("DetectActionResultWidget", "[handleDetectActionResultWithTouchTooMuchMine] start ...");

        showWidget();
        container.setAlpha(0f);
        // Posted on the shared handler, so if destroyWidget runs first the task is dropped and the
        // listener never hears 10004.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // 隐藏弹框并恢复透明度
                    hideWidget();
                    container.setAlpha(1f);
                    listener.onResult(10004, 0);
                } catch (Throwable e) {
                    LogUtil.error("DetectActionResultWidget", e);
                    ErrorReporter.getInstance().report(e);
                }
            }
        }, 2 * 1000);

        LogUtil.debug("DetectActionResultWidget", "[handleDetectActionResultWithTouchTooMuchMine] ... end");
    }
}
