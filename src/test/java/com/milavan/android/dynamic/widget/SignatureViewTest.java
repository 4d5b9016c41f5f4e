package com.milavan.android.dynamic.widget;

import static org.junit.Assert.assertEquals;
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

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class SignatureViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void touch(SignatureView view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void drawsStrokesClearsAndSavesJpeg() throws Exception {
        LogUtil.initialize("test");
        SignatureView view = new SignatureView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 100);

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 11, 11); // under the tolerance: ignored
        touch(view, MotionEvent.ACTION_MOVE, 60, 40);
        touch(view, MotionEvent.ACTION_MOVE, 120, 60);
        touch(view, MotionEvent.ACTION_UP, 120, 60);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // the strokes live in the view's bitmap, which the view draws
        assertTrue(shadowOf(canvas).getDescription().contains("Path"));

        File out = new File(tmp.getRoot(), "sign/a.jpg");
        view.save(out.getPath());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(out)) {
            assertEquals(2, in.read(head));
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), size);
        assertEquals(200, size.outWidth);

        view.clear();
        Canvas cleared = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(cleared);
        assertTrue(!shadowOf(cleared).getDescription().contains("Path"));

        // blank page: the crop keeps only the margin around the (empty) ink
        view.save(out.getPath(), true, 30);
        BitmapFactory.decodeFile(out.getPath(), size);
        assertEquals(30, size.outWidth);
        assertEquals(30, size.outHeight);
    }
}
