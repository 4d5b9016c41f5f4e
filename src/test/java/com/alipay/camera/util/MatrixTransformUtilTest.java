/*
 * Checks the three turning transforms on a 9 x 7 plane that holds one horizontal line. Each must
 * return exactly W x H bytes and turn only the region's columns about its centre. The two
 * implementations of the 315 case must agree, and the input must be left as it was.
 */
package com.alipay.camera.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.alipay.ma.decode.AUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixTransformUtilTest {
    private static final int W = 9;
    private static final int H = 7;

    /**
     * Prints the plane as H rows of W digits, after first checking that the result is exactly W x
     * H bytes long, so the 10 extra input bytes must be left out.
     */
    private static String show(byte[] plane) {
        assertEquals(W * H, plane.length);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plane.length; i++) {
            sb.append(plane[i]).append(i % W == W - 1 ? "\n" : "");
        }
        return sb.toString();
    }

    @Test
    public void turnALineInsideTheRegionAboutItsCentre() {
        // a 9 x 7 plane with a line across row 3, followed by bytes the transforms leave out
        byte[] plane = new byte[W * H + 10];
        for (int c = 0; c < W; c++) {
            plane[3 * W + c] = 1;
        }
        // columns 1..7, rows 0..6: centre (4, 3); columns 0 and 8 stay as they are
        Rect region = new Rect(1, 0, 8, 7);
        String turned45 = "000000010\n"
                + "000000110\n"
                + "000001100\n"
                + "100011001\n"
                + "000110000\n"
                + "001100000\n"
                + "001000000\n";
        assertEquals(turned45, show(MatrixTransformUtil.transformer315(plane, W, H, W * H, region)));
        assertEquals(turned45, show(AUtil.transformer315(plane, W, H, W * H, region)));
        // The 340 and 20 turns tilt the line less, and in opposite directions: each row of one is
        // the matching row of the other read backwards.
        assertEquals("000000000\n"
                + "000000000\n"
                + "000000010\n"
                + "100011101\n"
                + "001110000\n"
                + "010000000\n"
                + "000000000\n", show(MatrixTransformUtil.transformer340(plane, W, H, W * H, region)));
        assertEquals("000000000\n"
                + "000000000\n"
                + "010000000\n"
                + "101110001\n"
                + "000011100\n"
                + "000000010\n"
                + "000000000\n", show(MatrixTransformUtil.transformer20(plane, W, H, W * H, region)));
        assertEquals(1, plane[3 * W + 1]);
    }
}
