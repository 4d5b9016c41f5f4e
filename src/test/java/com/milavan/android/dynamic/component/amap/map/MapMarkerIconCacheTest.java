package com.milavan.android.dynamic.component.amap.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.utils.DisplayUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Site icons fit their font size in a loop that never ends under Robolectric's legacy graphics
 * (Paint.measureText does not scale), so only what does not reach it is run here.
 */
@RunWith(RobolectricTestRunner.class)
public class MapMarkerIconCacheTest {

    private final MapMarkerIconCache cache = MapMarkerIconCache.getInstance();

    @Before
    public void setUp() {
        LogUtil.initialize("test");
        GlobalHolder.setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        cache.destroy();
    }

    @Test
    public void sequenceIconsGrowOnlyAndDestroyRecyclesThem() {
        cache.createSequenceIcons(2);
        Bitmap first = cache.getSequenceIcon(0);
        assertEquals(DisplayUtil.dip2px(RuntimeEnvironment.getApplication(), 10), first.getWidth());
        assertNull(cache.getSequenceIcon(2));

        cache.createSequenceIcons(1);
        cache.createSequenceIcons(4);
        assertSame(first, cache.getSequenceIcon(0));
        Bitmap last = cache.getSequenceIcon(3);
        assertEquals(first.getWidth(), last.getWidth());
        assertNull(cache.getSequenceIcon(4));

        // enough site icons already: no drawing happens
        cache.createSiteIcons(0);
        assertNull(cache.getSiteIcon(0));

        cache.destroy();
        assertTrue(first.isRecycled());
        assertTrue(last.isRecycled());
        assertNull(cache.getSequenceIcon(0));
    }
}
