/*
 * Checks that AgooMessageService, started with an intent, passes the intent's "body" extra to the
 * registered listener. An intent that carries only an id adds nothing to the listener's list.
 */
package com.milavan.tmsx.middleware.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.milavan.tmsx.middleware.AliMiddleWareTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgooMessageServiceTest {

    @Test
    public void messageBodyReachesTheListener() {
        AliMiddleWareTest.start(false);
        final List<String> messages = new ArrayList<>();
        AgooMessageService.registerListener(new AgooMessageService.AgooMsgListener() {
            @Override
            public void onRecvAgooMsg(String msg) {
                messages.add(msg);
            }
        });

        Intent intent = new Intent().putExtra("id", "m1").putExtra("body", "{\"type\":\"order\"}");
        Robolectric.buildService(AgooMessageService.class, intent).create().startCommand(0, 1);
        // This start has no "body" extra, so the assertion below expects it to add nothing.
        Robolectric.buildService(AgooMessageService.class, new Intent().putExtra("id", "m2"))
                .create().startCommand(0, 2);

        assertEquals("[{\"type\":\"order\"}]", messages.toString());
        // The listener is registered statically, and null clears it so later tests do not add to
        // this test's list.
        AgooMessageService.registerListener(null);
    }
}
