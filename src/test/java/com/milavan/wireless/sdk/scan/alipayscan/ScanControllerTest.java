/*
 * Exercises ScanController under Robolectric in two ways: decoding codes from picked image files,
 * and setting the camera's focus area from an AI interface that returns a four-value box. Pictures
 * are written as PNG files into a temporary folder. Preview frames come from ScanFrames and are
 * pushed through the shadow camera's preview callback. Results arrive asynchronously, so each test
 * waits with JsRecorder.idleUntil before it checks them and releases the controller.
 */
package com.milavan.wireless.sdk.scan.alipayscan;

import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.H;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.W;
import static com.milavan.wireless.sdk.scan.alipayscan.ScanFrames.frame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.common.BitMatrix;
import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.wireless.sdk.scan.alipayscan.ai.AiInterface;
import com.milavan.wireless.sdk.scan.alipayscan.ui.APTextureView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Draws a 400 x 300 white image with the code's set modules in black, offset 50 px right and
     * 20 px down; a null code gives an all-white picture. The bounds checks clip the code to the
     * image, so the 200 x 200 QR covers x 50..249 and y 20..219.
     */
    private Uri picture(BitMatrix code) throws Exception {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                boolean dark = code != null && x >= 50 && y >= 20 && x - 50 < code.getWidth()
                        && y - 20 < code.getHeight() && code.get(x - 50, y - 20);
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        // TemporaryFolder deletes the file when the test ends.
        File file = tmp.newFile();
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    @Test
    public void pictureSelectedReportsItsCodeOrFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScanController controller = new ScanController();
        controller.init(app, new APTextureView(app));
        final List<String> outcomes = new ArrayList<>();
        ScanController.PictureSelectedCallback callback = new ScanController.PictureSelectedCallback() {
            @Override
            public void onSuccess(String text) {
                outcomes.add(text);
            }

            @Override
            public void onFailed(int code) {
                outcomes.add("failed " + code);
            }
        };
        // The four pictures are a QR code, a Code 128 bar code, a blank image and a path with no
        // file behind it. The assertion expects results in that order, with both of the last two
        // failing with code -1.
        controller.onPictureSelected(picture(ScanFrames.qr("PIC-QR")), callback);
        controller.onPictureSelected(picture(ScanFrames.bar("PIC-BAR")), callback);
        controller.onPictureSelected(picture(null), callback);
        controller.onPictureSelected(Uri.fromFile(new File(tmp.getRoot(), "missing.png")), callback);
        // Decoding reports through the callback later, so the test waits until all four outcomes
        // are in.
        JsRecorder.idleUntil(() -> outcomes.size() >= 4);
        assertEquals("[PIC-QR, PIC-BAR, failed -1, failed -1]", outcomes.toString());
        controller.freeze();  // never made active: nothing to stop
        controller.release();
    }

    @Test
    public void aiBoxOfFourValuesSetsTheFocusArea() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The AI interface is set statically, so it is cleared again at the end of the test.
        ScanController.setAiInterface(new AiInterface() {
            @Override
            public void prepare(Context context) {
            }

            @Override
            public float[] process(byte[] data, int height, int width) {
                return new float[]{0.25f, 0.25f, 0.75f, 0.75f};  // a box, no time offset
            }

            @Override
            public void release(Context context) {
            }
        });
        ScanController controller = new ScanController();
        controller.init(app, new APTextureView(app));
        controller.enableAI(true);
        controller.setAutoFocusAreaByAI(true);
        controller.active();
        // Runs the work that active posted to the main looper before the camera is read from the
        // scan service.
        shadowOf(Looper.getMainLooper()).idle();
        final Camera camera = controller.getBqcScanService().getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // Allows one focus area on the shadow camera's parameters, so the controller has somewhere
        // to put the area it derives from the AI box.
        shadowOf(parameters).setMaxNumFocusAreas(1);
        camera.setParameters(parameters);
        // A 1 x 1 matrix with no set bit, so the frame is plain white; only the AI box, not a
        // code, can drive the focus.
        final byte[] blank = frame(new BitMatrix(1), false, W / 2, H / 2);
        // Keeps feeding the same frame until the camera reports focus areas. The loop ending is
        // the test's success condition.
        JsRecorder.idleUntil(() -> {
            shadowOf(camera).invokePreviewCallback(blank);
            return camera.getParameters().getFocusAreas() != null;
        });
        controller.release();
        // Clears the static AI interface so it does not leak into other tests.
        ScanController.setAiInterface(null);
    }
}
