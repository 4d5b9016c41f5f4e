/*
 * Checks that an active ScanView reports the text of a QR code found in camera preview frames
 * through its OnScanResult listener. It also checks that freezing the view clears the animation on
 * its ray image. The view's ScanController is read by reflection to reach the camera that the
 * frames are fed into.
 */
package com.milavan.wireless.sdk.scan.alipayscan.ui;

import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.H;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.W;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.feedUntilResult;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.frame;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.qr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import com.milavan.wireless.sdk.scan.alipayscan.ScanController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanViewTest {

    @Test
    public void reportsTheFirstResultText() throws Exception {
        final List<String> results = new ArrayList<>();
        ScanView view = new ScanView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setOnScanResult(new ScanView.OnScanResult() {
            @Override
            public void onResult(String msg) {
                results.add(msg);
            }
        });
        // the ray image comes from the fixed-id R of the scan package
        ImageView ray = (ImageView) view.getChildAt(2);
        assertNotNull(ray.getDrawable());
        view.active();
        // Runs the work that active posted to the main looper, so the controller's camera can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The controller is private to the view and is read by field name, so renaming
        // mScanController breaks this test.
        ScanController controller = ReflectionHelpers.getField(view, "mScanController");
        Camera camera = controller.getBqcScanService().getCamera();
        // The QR code is centred at (320, 240), the middle of the 640 x 480 frame. feedUntilResult
        // hands the frame over repeatedly for up to 10 seconds and fails the test if nothing
        // arrives.
        feedUntilResult(camera, frame(qr("SCAN-VIEW"), false, W / 2, H / 2), results);
        assertEquals("SCAN-VIEW", results.get(0));
        // freezing stops the ray's sweep
        view.freeze();
        assertNull(ray.getAnimation());
        view.release();
    }
}
