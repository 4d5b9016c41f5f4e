package com.milavan.android.dynamic.weex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Plays a page's script: records the answers to its callbacks and the events it receives. */
public class JsRecorder implements WXSDKInstance.BridgeListener {
    public final Map<String, Object> answers = new HashMap<>();
    public final List<String> events = new ArrayList<>();
    public final List<JSONObject> eventParams = new ArrayList<>();

    @Override
    public void onCallback(String callbackId, Object data, boolean keepAlive) {
        answers.put(callbackId, data);
    }

    @Override
    public void onEvent(String ref, String type, JSONObject params, JSONObject domChanges) {
        events.add(type);
        eventParams.add(params);
    }

    public JSONObject answer(String callbackId) {
        return (JSONObject) answers.get(callbackId);
    }

    /** Runs the main looper until the condition holds (work on other threads may post to it). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
