/*
 * Maps a view's on-screen bounds into camera preview coordinates, with screen y becoming preview
 * x. Each axis is scaled by the ratio of preview size to panel size. getScanRect pads the area,
 * clamps it, aligns it to multiples of 4 and squares it. getForceScanRect aligns to multiples of 8
 * and shrinks large bottoms.
 */
package com.milavan.wireless.sdk.scan.alipayscan.util;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

public class ScanUtil {

    public static Rect getScanRect(View scanArea, Camera camera, int panelWidth, int panelHeight){
        //扫描区域实际坐标
        int[] location = new int[2];
        scanArea.getLocationOnScreen(location);
        Rect scanRect = new Rect(location[0], location[1], location[0] + scanArea.getWidth(), location[1] + scanArea.getHeight());

        Camera.Size cSize;
        try{
            // If the camera parameters can't be read, the unscaled screen rectangle is returned as
            // it is.
            cSize = camera.getParameters().getPreviewSize();
        }catch (Exception e){
            return scanRect;
        }

        if(cSize == null){
            return null;
        }

        // 屏幕分辨率和摄像头分辨率的比率
        double Rh = (double)cSize.height / panelWidth;
        // Preview height is divided by panel width and preview width by panel height, matching the
        // swapped axes.
        double Rw = (double)cSize.width / panelHeight;

        // 按扫描区域宽高扩大一定margin
        double margin = 0.05;
        // 坐标对齐的倍数
        int okDivision = 4;
        int marginW = (int) (scanArea.getWidth() * margin);
        int marginH = (int) (scanArea.getHeight() * margin);
        // Each edge is pushed out by 5% of the view's size, and the screen's top and bottom become
        // the preview's left and right.
        Rect r = new Rect((int) ((scanRect.top - marginH) * Rw),
                (int) ((scanRect.left - marginW) * Rh),
                (int) ((scanRect.bottom + marginH) * Rw),
                (int) ((scanRect.right + marginW) * Rh));

        // 确保坐标在有效范围
        r = new Rect(r.left < 0 ? 0 : r.left, r.top >= 0 ? r.top : 0,
                r.width() > cSize.width ? cSize.width : r.width(), r.height() > cSize.height ? cSize.height : r.height());

        // 坐标按okDivision对齐
        r = new Rect(r.left / okDivision * okDivision,
                r.top / okDivision * okDivision,
                r.right / okDivision * okDivision, r.bottom / okDivision * okDivision);

        // 扩展为正方形区域
        //正方形的边长
        int side = Math.max(r.right, r.bottom);
        //长宽差值的一半，按okDivision对齐
        int halfGap = (Math.abs(r.right - r.bottom) / 2) / okDivision * okDivision;
        // The larger of right and bottom becomes both values, and the other edge moves back by
        // half the gap aligned to 4; e.g. right 400 and bottom 300 give side 400, and half the
        // gap, 50, becomes 48.
        if(r.right > r.bottom){
            return new Rect(r.left ,r.top - halfGap, side, side);
        }else{
            return new Rect(r.left - halfGap, r.top, side, side);
        }
    }

    public static Rect getForceScanRect(View scanArea, int panelWidth, int panelHeight, Camera c){
            int[] location = new int[2];
            scanArea.getLocationOnScreen(location);

            int left = location[0];
            int top = location[1];
            int right = location[0] + scanArea.getWidth();
            int bottom = location[1] + scanArea.getHeight();

            Camera.Size cSize;
            try{
                cSize = c.getParameters().getPreviewSize();
            }catch (Exception e){
                // Unlike getScanRect, a failed parameter read returns null here.
                return null;
            }

            double Rh = (double)cSize.height / panelWidth;
            double Rw = (double)cSize.width / panelHeight;

            //坐标对齐到8的倍数
            int scaledLeft = (int)(Rh * left) / 8 * 8;
            int scaledTop =(int)(Rw * top) / 8 * 8;

            int scaledRight = (int)(Rh * right) / 8 * 8;
            int scaledBottom = (int)(Rw * bottom) / 8 * 8;

            //区域过大时缩小
            if( scaledBottom > 800){
                scaledBottom = (scaledBottom - 400) / 8 * 8 ;
            }else if( scaledBottom > 400){
                scaledBottom = (scaledBottom - 200) / 8 * 8 ;
            }

            // Axes are swapped so the screen's vertical range becomes the preview's horizontal
            // one.
            return new Rect(scaledTop,scaledLeft,scaledBottom,scaledRight);
        }

}
