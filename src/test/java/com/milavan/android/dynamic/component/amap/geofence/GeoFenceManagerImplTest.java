/*
 * Checks that geofence broadcasts reach an IGeoFenceCallback only for the fences the manager knows
 * about, and only while it runs. The test is the callback itself and records each in, out or stay
 * call as one string in got. It adds a circle fence and a polygon fence, waits for the SDK to
 * register both, and then starts the manager. It then sends fence broadcasts carrying status and
 * custom-id extras. Between them it removes one fence and finally stops the manager, then compares
 * the whole ordered record.
 */
package com.milavan.android.dynamic.component.amap.geofence;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.amap.api.fence.GeoFence;
import com.amap.api.maps.model.LatLng;
import com.milavan.android.dynamic.weex.JsRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeoFenceManagerImplTest implements IGeoFenceCallback {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered record of callbacks; the final assertion compares the full list, so an extra,
     * missing or reordered call fails the test.
     */
    private final List<String> got = new ArrayList<>();

    @Override
    public void onFenceIn(String customId) {
        got.add("in " + customId);
    }

    @Override
    public void onFenceOut(String customId) {
        got.add("out " + customId);
    }

    @Override
    public void onFenceStay(String customId) {
        got.add("stay " + customId);
    }

    /** A broadcast as the SDK's pending intent sends it. */
    private void fenceEvent(int status, String customId) {
        // The action has to be the one the manager's receiver filters on, or none of the expected
        // events could arrive.
        Intent intent = new Intent("com.milavan.tmsx.app.android.geofence");
        intent.putExtra(GeoFence.BUNDLE_KEY_FENCESTATUS, status);
        intent.putExtra(GeoFence.BUNDLE_KEY_CUSTOMID, customId);
        app.sendBroadcast(intent);
        // Broadcast receivers run on the main looper under Robolectric; idling it delivers this
        // event before the next step.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fenceBroadcastsReachTheCallbackByStatus() throws Exception {
        GeoFenceManagerImpl manager = new GeoFenceManagerImpl(app, this);
        manager.addGeoFence(new LatLng(30, 120), 200f, "circle");
        // Three corners make the polygon fence registered under the id "area".
        manager.addGeoFence(Arrays.asList(new LatLng(30, 120), new LatLng(30.1, 120), new LatLng(30.1, 120.1)), "area");
        // The SDK reports new fences through the main looper. They are added before start: under
        // Robolectric the pending intent that start gives new fences cannot be logged as JSON.
        JsRecorder.idleUntil(() -> ReflectionHelpers.<List<?>>getField(manager, "customIdList").size() >= 2);
        manager.start();

        fenceEvent(GeoFence.STATUS_IN, "circle");
        fenceEvent(GeoFence.STATUS_OUT, "area");
        fenceEvent(GeoFence.STATUS_STAYED, "circle");
        // A location-failure status is not in, out or stay, and the expected list shows it is
        // dropped.
        fenceEvent(GeoFence.STATUS_LOCFAIL, "area");
        // "other" was never added as a fence, so this event adds nothing.
        fenceEvent(GeoFence.STATUS_IN, "other");
        // Unrelated broadcast, sent without idling; the next fenceEvent idles the looper and
        // delivers it, and the record still gains nothing from it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After "circle" is removed, the next circle event is dropped while the "area" event still
        // passes.
        manager.removeGeoFence("circle");
        fenceEvent(GeoFence.STATUS_IN, "circle");
        fenceEvent(GeoFence.STATUS_IN, "area");
        // Once stopped, the manager reports nothing more, so the last "out area" is absent.
        manager.stop();
        fenceEvent(GeoFence.STATUS_OUT, "area");
        assertEquals(Arrays.asList("in circle", "out area", "stay circle", "in area"), got);
    }
}
