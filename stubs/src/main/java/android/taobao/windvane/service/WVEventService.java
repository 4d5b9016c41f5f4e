/*
 * Stand-in for WindVane's event service (Alibaba's hybrid H5 container): hands the container's
 * events (1001 page started, 1002 page finished) to every registered listener.
 */
package android.taobao.windvane.service;

import java.util.concurrent.CopyOnWriteArrayList;

public class WVEventService {

    private static final WVEventService sInstance = new WVEventService();

    private final CopyOnWriteArrayList<WVEventListener> mListeners = new CopyOnWriteArrayList<>();

    public static WVEventService getInstance() {
        return sInstance;
    }

    public void addEventListener(WVEventListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeEventListener(WVEventListener listener) {
        mListeners.remove(listener);
    }

    /** Returns the result of the listener that consumed the event, else null. */
    public WVEventResult onEvent(int type, WVEventContext context, Object... args) {
        for (WVEventListener listener : mListeners) {
            WVEventResult result = listener.onEvent(type, context, args);
            if (result != null && result.isSuccess) {
                return result;
            }
        }
        return null;
    }
}
