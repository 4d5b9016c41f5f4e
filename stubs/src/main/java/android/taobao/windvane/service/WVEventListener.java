/*
 * Stand-in for WindVane's event listener (Alibaba's hybrid H5 container).
 */
package android.taobao.windvane.service;

public interface WVEventListener {

    /** Returns a result whose isSuccess is true to keep the event from later listeners. */
    WVEventResult onEvent(int type, WVEventContext context, Object... args);
}
