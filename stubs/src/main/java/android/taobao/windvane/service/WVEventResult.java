/*
 * Stand-in for WindVane's event result (Alibaba's hybrid H5 container).
 */
package android.taobao.windvane.service;

public class WVEventResult {
    /** True when the listener consumed the event. */
    public boolean isSuccess;

    public WVEventResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
