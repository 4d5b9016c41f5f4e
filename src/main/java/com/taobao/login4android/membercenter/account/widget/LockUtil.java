/*
 * Tests whether a touch point, shifted by an offset on both axes, lies strictly inside a circle.
 */
package com.taobao.login4android.membercenter.account.widget;

public class LockUtil {
    /**
     * is in the circle
     */
    public static boolean inCircle(float x,float y,float r,float cx,float cy,float offset){
        return Math.sqrt((x - cx + offset) * (x - cx + offset) + (y - cy + offset) * (y - cy + offset)) < r;
    }
}
