/*
 * Robolectric tests of the liveness screen's camera widget and result widget, built on a real
 * FaceLivenessActivity. start launches the activity with the given extras and installs an
 * AuthContext whose onBeforeRetry logs into calls and returns retryAnswer. The shared
 * ResultListener logs into the same list, so each test checks one ordered list of callbacks.
 * DetectState is a singleton, so tests set its retry count and failed type directly and reset both
 * after each test.
 */
package com.alibaba.security.biometrics.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity;
import com.alibaba.security.biometrics.face.auth.view.CameraSurfaceView;
import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FaceLivenessWidgetsTest {

    private FaceLivenessActivity activity;
    private FaceLivenessLayout layout;
    private final List<String> calls = new ArrayList<>();
    /**
     * What onBeforeRetry answers, 0 unless a test sets it; the widget asks when it shows an error,
     * not when a button is clicked.
     */
    private int retryAnswer;

    private void start(Bundle params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceLivenessActivity.class);
        // setup runs the activity through create, start and resume, so its layout exists before
        // the AuthContext is set.
        activity = Robolectric.buildActivity(FaceLivenessActivity.class, intent.putExtras(params))
                .setup().get();
        activity.setAuthContext(new AuthContext(new AuthContext.AuthCallback() {
            @Override
            public int onBeforeRetry(AuthContext context, Bundle extras) {
                calls.add("beforeRetry");
                return retryAnswer;
            }
        }));
        layout = activity.getLivenessLayout();
    }

    @After
    public void tearDown() {
        DetectState.getInstance().setRetryCount(0);
        DetectState.getInstance().setDetectFailedType(0);
    }

    private String text(int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }

    /**
     * Each call gives a fresh result widget over the activity's layout, initialised before use.
     */
    private DetectActionResultWidget resultWidget() {
        DetectActionResultWidget widget = new DetectActionResultWidget(layout, activity.getWindowManager());
        widget.initWidget();
        return widget;
    }

    /**
     * Logs code and type as one entry, so the assertions fix both values and their order.
     */
    private final FaceLivenessLayout.ResultListener listener = new FaceLivenessLayout.ResultListener() {
        @Override
        public void onResult(int code, int type) {
            calls.add("result " + code + "," + type);
        }
    };

    @Test
    public void cameraWidgetFitsPreviewAndRelaysCallbacks() {
        start(new Bundle());
        CameraWidget widget = new CameraWidget(layout, activity.getWindowManager());
        widget.initWidget();
        widget.setCameraSurfaceViewListener(new CameraSurfaceView.SurfaceViewListener() {
            public void onSurfaceCreated() {
                calls.add("created");
            }

            public void onSurfaceChanged(int width, int height) {
                calls.add("changed " + width + "x" + height);
            }

            public void onSurfaceDestroyed() {
                calls.add("destroyed");
            }

            public void onStartPreviewed() {
                calls.add("previewed");
            }

            public void onPreviewFrame(byte[] data, Camera camera) {
                calls.add("frame " + data.length);
            }

            public void onPreviewFrameError(int errorCode) {
                calls.add("error " + errorCode);
            }
        });
        // The surface callbacks are driven by hand; the 1080x1920 size passed here is what the
        // widget fits the preview to.
        CameraSurfaceView view = layout.findViewById(R.id.abfl_widget_camera);
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 1080, 1920);

        widget.startCamera(true);
        // 640x480 preview on a 1080x1920 screen: height fills, width overflows in the ratio
        assertEquals(1440, view.getLayoutParams().width);
        assertEquals(1920, view.getLayoutParams().height);
        // The widget's camera lives in the CameraMgr singleton, read by reflection so that its
        // shadow can feed preview frames.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(
                com.alibaba.security.biometrics.face.auth.camera.CameraMgr.getInstance(), "camera"));
        assertTrue(camera.isPreviewing());
        camera.invokePreviewCallback(new byte[12]);
        // An empty frame is not relayed as a frame; it is reported through onPreviewFrameError
        // with 1073.
        camera.invokePreviewCallback(new byte[0]);
        widget.scaleCamera(1.5f);
        assertEquals(1.5f, view.getScaleX(), 0f);

        // After destroyWidget the listener hears nothing more: neither the later frame nor the
        // surface's destruction adds an entry, yet the camera still ends up released.
        widget.destroyWidget();
        camera.invokePreviewCallback(new byte[12]);  // no longer relayed
        view.surfaceDestroyed(view.getHolder());
        assertTrue(camera.isReleased());
        assertEquals(Arrays.asList("created", "changed 1080x1920", "previewed", "frame 12", "error 1073"),
                calls);
    }

    @Test
    public void resultWidgetShowsErrorAndReportsButton() {
        Bundle params = new Bundle();
        params.putInt("K_RT_THRESHOLD", 3);
        start(params);
        DetectActionResultWidget widget = resultWidget();
        View container = layout.findViewById(R.id.abfl_widget_detectactionresult);
        Button button = layout.findViewById(R.id.abfl_widget_dar_btn);

        // With 1059 and no showOtherButton extra, the second button stays invisible and the main
        // button offers a retry.
        widget.showErrorResult(1059, listener);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Action not recognised", text(R.id.abfl_widget_dar_title));
        assertEquals("Time is up, please act sooner", text(R.id.abfl_widget_dar_content));
        assertEquals("Try again", button.getText().toString());
        assertEquals(View.INVISIBLE, layout.findViewById(R.id.abfl_widget_dar_other_btn).getVisibility());
        button.performClick();
        button.performClick();  // reported once
        // The container hides after a delay; 200 ms of main-looper time lets it pass, and by then
        // the clicks have produced exactly one result, code 10002 with type 0.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(Arrays.asList("beforeRetry", "result 10002,0"), calls);

        // a code without a case shows nothing and asks nobody
        calls.clear();
        widget.showErrorResult(42, listener);
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(calls.isEmpty());

        // the failed type picks the message of 1012
        DetectState.getInstance().setDetectFailedType(LivenessDetector.DetectFailedType.OCCLUSION.getValue());
        widget.showErrorResult(1012, listener);
        assertEquals("Do not cover your face", text(R.id.abfl_widget_dar_content));
    }

    @Test
    public void retryThresholdAndCallerAnswer() {
        Bundle params = new Bundle();
        params.putInt("K_RT_THRESHOLD", 2);
        params.putBoolean("showOtherButton", true);
        start(params);
        DetectActionResultWidget widget = resultWidget();
        Button other = layout.findViewById(R.id.abfl_widget_dar_other_btn);

        // A retry count of 2 against the threshold of 2 from K_RT_THRESHOLD makes 1058 show the
        // too-many-attempts page, with OK in place of a retry.
        DetectState.getInstance().setRetryCount(2);
        widget.showErrorResult(1058, listener);
        assertEquals("Too many attempts", text(R.id.abfl_widget_dar_title));
        assertEquals("OK", ((Button) layout.findViewById(R.id.abfl_widget_dar_btn)).getText().toString());
        assertEquals(View.VISIBLE, other.getVisibility());
        // The second button, shown because of showOtherButton, reports 157 with type 1.
        other.performClick();

        // the caller ends the retries: 1 gives 1071, which the threshold does not replace
        retryAnswer = 1;
        widget.showErrorResult(1059, listener);
        assertEquals("Too many attempts, try later", text(R.id.abfl_widget_dar_title));
        // The main button then reports 162 with type 0; the expected list also shows that
        // onBeforeRetry was asked once per shown error, before any click.
        layout.findViewById(R.id.abfl_widget_dar_btn).performClick();
        assertEquals(Arrays.asList("beforeRetry", "result 157,1", "beforeRetry", "result 162,0"), calls);
    }
}
