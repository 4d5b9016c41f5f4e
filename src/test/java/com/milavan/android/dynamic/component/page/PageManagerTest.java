/*
 * Checks the page stack kept by the shared PageManager, using real Robolectric activities: it
 * pushes them under string keys, reads the top, pops by instance, by key and all under a key, and
 * then clears it. The manager is one object for the whole process. tearDown empties it so that
 * pages from one test do not stay on the stack for the next.
 */
package com.milavan.android.dynamic.component.page;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageManagerTest {

    private final PageManager manager = PageManager.getManager();

    @After
    public void tearDown() {
        manager.finishAllActivity();
    }

    private Activity page() {
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void stackAddsRemovesByKeyAndFinishes() {
        Activity a = page();
        Activity b1 = page();
        Activity b2 = page();
        Activity c = page();
        manager.addActivity("a", a);
        manager.addActivity("b", b1);
        manager.addActivity("b", b2);
        manager.addActivity("c", c);
        // A null activity is pushed as well, and the next assertion still sees c as current, so
        // the null entry never becomes the top page.
        manager.addActivity("null", null);
        assertSame(c, manager.getCurrentActivity());

        manager.removeActivity(c);
        assertTrue(c.isFinishing());
        assertSame(b2, manager.getCurrentActivity());

        // by key: only the latest page under the key goes
        manager.removeActivity("b");
        assertTrue(b2.isFinishing());
        assertFalse(b1.isFinishing());
        assertSame(b1, manager.getCurrentActivity());

        // b2 is pushed again so that two pages sit under "b". a becoming current afterwards shows
        // that removeAllActivity took both.
        manager.addActivity("b", b2);
        manager.removeAllActivity("b");
        assertTrue(b1.isFinishing());
        assertSame(a, manager.getCurrentActivity());

        manager.finishAllActivity();
        assertTrue(a.isFinishing());
        assertNull(manager.getCurrentActivity());
    }
}
