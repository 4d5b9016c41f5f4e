package com.milavan.android.dynamic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.milavan.tmsx.middleware.utils.LogUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SignatureViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String drawn(SignatureView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private static BitmapFactory.Options jpeg(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF)); // JPEG start marker
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    @Test
    public void drawsStrokesClearsAndSavesJpeg() throws Exception {
        LogUtil.initialize("test");
        SignatureView view = new SignatureView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 100);
        float[][] stroke = {{10, 10}, {11, 11}, {60, 40}, {120, 60}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, stroke[i][0], stroke[i][1], 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 60, 0));
        // the strokes live in the view's bitmap, which the view draws
        assertTrue(drawn(view).contains("Path"));

        String out = tmp.getRoot() + "/sign/a.jpg";
        view.save(out);
        assertEquals(200, jpeg(out).outWidth);

        view.clear();
        assertFalse(drawn(view).contains("Path"));
        // blank page: the crop keeps only the margin around the (empty) ink
        view.save(out, true, 30);
        assertEquals(30, jpeg(out).outWidth);
        assertEquals(30, jpeg(out).outHeight);
    }
}
