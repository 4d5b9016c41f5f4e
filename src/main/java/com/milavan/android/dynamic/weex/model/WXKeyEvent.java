/*
 * Plain mutable holder for a key event's action, down and event times, flags, key code and repeat
 * count.
 */
package com.milavan.android.dynamic.weex.model;

public class WXKeyEvent {
    public int action;
    public long downTime;
    public long eventTime;
    public int flags;
    public int keyCode;
    public int repeatCount;
}
