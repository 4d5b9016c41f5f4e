/*
 * Tests CameraScanView against Robolectric's camera shadow. setUp measures and lays out the view
 * at 480 x 640 and records each result, along with whether it arrived on the main thread. activate
 * starts the view and idles the main looper so its scan controller holds an open Camera. The
 * ScanFrames helpers build preview frames with a code drawn at a chosen spot and push them through
 * that camera's preview callback. The tests cover a single report within the success interval,
 * scan-type and scan-region filtering, flash, freeze and release, and the matrix transform toggle.
 */
package com.milavan.android.dynamic.widget;

import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.H;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.W;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.bar;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.feed;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.feedUntilResult;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.frame;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.frameTurned45;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.qr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.milavan.wireless.sdk.scan.alipayscan.MaEngineType;
import com.milavan.wireless.sdk.scan.alipayscan.ScanController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraScanViewTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Stays true only while each onResult runs on the main looper; the &= keeps any single miss.
     */
    private boolean onMain = true;
    private CameraScanView view;

    @Before
    public void setUp() {
        view = new CameraScanView(Robolectric.buildActivity(Activity.class).setup().get());
        // portrait 480 x 640: the ray frame (top 200, 600 high) covers frame columns 200..639
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 640);
        view.setOnScanResult(new CameraScanView.OnScanResult() {
            @Override
            public void onResult(String result) {
                results.add(result);
                onMain &= Looper.myLooper() == Looper.getMainLooper();
            }
        });
    }

    /**
     * Idling after active() lets the camera open before it is read from the controller.
     */
    private Camera activate() {
        view.active();
        shadowOf(Looper.getMainLooper()).idle();
        return view.getScanController().getBqcScanService().getCamera();
    }

    @Test
    public void qrCodeInPreviewFrameIsReportedOnceOnMainThread() throws Exception {
        Camera camera = activate();
        // With a 60 s interval, the same code seen again during this test is not reported a second
        // time.
        view.setScanSuccessInterval(60000);
        byte[] frame = frame(qr("QR-1"), false, W / 2, H / 2);
        feedUntilResult(camera, frame, results);
        // One more frame with the same code; the sleep and the idle give any second result time to
        // reach the main thread before the count is checked.
        shadowOf(camera).invokePreviewCallback(frame);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[QR-1]", results.toString());
        assertTrue(onMain);
    }

    @Test
    public void scanTypeAndScanRegionLimitWhatIsRead() throws Exception {
        // With the type set to BAR, the QR frame fed below is never reported.
        view.setScanType(MaEngineType.BAR);
        Camera camera = activate();
        // the first shown frame fetches the scan region from the ray frame
        feed(camera, frame(qr("QR-1"), false, W / 2, H / 2), 400, results);
        // A barcode at column 100 lies outside the scan region (columns 200..639) and is ignored;
        // the one at column 420 is inside and is read.
        feed(camera, frame(bar("BAR-LEFT"), true, 100, H / 2), 400, results);
        feedUntilResult(camera, frame(bar("BAR-1"), true, 420, H / 2), results);
        assertEquals("BAR-1", results.get(0));
    }

    @Test
    public void flashFreezeActivateAgainAndRelease() throws Exception {
        Camera camera = activate();
        view.setFlash(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // freeze releases the camera, so activating again opens a new one.
        view.freeze();
        assertTrue(shadowOf(camera).isReleased());

        Camera again = activate();
        assertNotSame(camera, again);
        feedUntilResult(again, frame(qr("QR-2"), false, W / 2, H / 2), results);
        assertEquals("QR-2", results.get(0));
        view.release();
        assertTrue(shadowOf(again).isReleased());
    }

    @Test
    public void matrixTransformToggleReadsABarcodeTurned45Degrees() throws Exception {
        // centred in the scan region (frame columns 200..639), which the transform turns about its centre
        byte[] turned = frameTurned45(bar("T45"), 420, H / 2);
        Camera camera = activate();
        // Without the toggle, 800 ms of turned frames give no result.
        feed(camera, turned, 800, results);
        assertTrue(results.isEmpty());
        view.release();

        ScanController.supportMatrixTransformDataToggle = true;
        try {
            // setUp runs again after the flag is set to build a fresh view and controller.
            setUp();
            camera = activate();
            feedUntilResult(camera, turned, results);
            assertEquals("T45", results.get(0));
            view.release();
        } finally {
            ScanController.supportMatrixTransformDataToggle = false;
        }
    }
}
