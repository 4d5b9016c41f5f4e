/*
 * Checks the singleton marker icon cache's numbered sequence icons. It creates the icons on demand
 * for a count and returns null for any index past them. The set only ever grows: a smaller count
 * keeps what exists, and a larger count adds only the missing icons. destroy recycles every bitmap
 * it made and empties the cache.
 */
package com.milavan.android.dynamic.component.amap.map;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.milavan.android.dynamic.utils.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Site icons fit their font in a loop that never ends under Robolectric's legacy graphics. */
@RunWith(RobolectricTestRunner.class)
public class MapMarkerIconCacheTest {

    @Test
    public void sequenceIconsGrowOnlyAndDestroyRecyclesThem() {
        MapMarkerIconCache cache = MapMarkerIconCache.getInstance();
        cache.createSequenceIcons(2);
        Bitmap first = cache.getSequenceIcon(0);
        // Each sequence icon is 10 dp wide, converted to pixels for the test application's
        // density.
        assertEquals(DisplayUtil.dip2px(RuntimeEnvironment.getApplication(), 10), first.getWidth());
        // Icons exist for indexes 0 to count-1, so index 2 is past the two created.
        assertNull(cache.getSequenceIcon(2));
        // A smaller count does not shrink the set; the count of 4 then adds indexes 2 and 3 and
        // keeps the bitmap already made for index 0.
        cache.createSequenceIcons(1);
        cache.createSequenceIcons(4);
        assertSame(first, cache.getSequenceIcon(0));
        Bitmap last = cache.getSequenceIcon(3);
        assertNull(cache.getSequenceIcon(4));
        // enough site icons already: nothing is drawn
        cache.createSiteIcons(0);
        // Since nothing was drawn, there is no site icon at index 0.
        assertNull(cache.getSiteIcon(0));

        cache.destroy();
        // destroy recycles the bitmaps it handed out, so callers must not keep using them
        // afterwards.
        assertTrue(first.isRecycled() && last.isRecycled());
        assertNull(cache.getSequenceIcon(0));
    }
}
