/*
 * Sends page and control events through MilavanStatistics after starting the middleware, then
 * checks the default tracker's sent hits and the page's properties. Only hits added after the
 * starting count are examined: a click tagged with the current page Home, and a show event on
 * Orders with its event id.
 */
package com.milavan.tmsx.middleware.component.ut;

import static org.junit.Assert.assertEquals;

import com.milavan.tmsx.middleware.AliMiddleWareTest;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MilavanStatisticsTest {

    @Test
    public void pageAndControlEventsReachTheTracker() {
        AliMiddleWareTest.start(false);
        Object page = new Object();
        // Counted first, since hits from start-up or earlier tests may already be in the list.
        int before = UTAnalytics.getInstance().getDefaultTracker().getSentHits().size();

        MilavanStatistics.pageAppear(page, "Home");
        MilavanStatistics.updateSpmPage(page, "a.b.c");
        MilavanStatistics.ctrlClick("scan");
        MilavanStatistics.ctrlShow("Orders", "card");
        MilavanStatistics.pageDisAppear(page);
        // Without a current page a hit that names none is dropped.
        MilavanStatistics.updateSpmUrlNoPage("banner", "a.b.d");

        List<Map<String, String>> hits = UTAnalytics.getInstance().getDefaultTracker().getSentHits();
        // Only two hits are added; of the six calls, only ctrlClick and ctrlShow show up in the
        // sent list.
        assertEquals(before + 2, hits.size());
        Map<String, String> click = hits.get(before);
        assertEquals("Home", click.get(UTHitBuilders.FIELD_PAGE));
        assertEquals("scan", click.get(UTHitBuilders.FIELD_ARG1));
        Map<String, String> show = hits.get(before + 1);
        assertEquals("Orders", show.get(UTHitBuilders.FIELD_PAGE));
        assertEquals("2201", show.get("_field_event_id"));
        assertEquals("a.b.c", UTAnalytics.getInstance().getDefaultTracker().getPageProperties(page).get("spm-cnt"));
    }
}
