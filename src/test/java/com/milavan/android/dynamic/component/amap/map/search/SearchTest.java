/*
 * Tests the map search wrappers without network access. The test installs Robolectric shadows for
 * the SDK's RouteSearch, PoiSearch and Inputtips classes. These shadows only record the query and
 * the listener, so the test can read the built query and then answer by calling the listener
 * itself. The test class is both the route listener and the POI listener, and it records successes
 * and failures into got. It covers splitting a long route into segments and merging the answers,
 * per-request codes when searches overlap, the real SDK failing offline, and the queries built for
 * keyword and tip searches.
 */
package com.milavan.android.dynamic.component.amap.map.search;

import static org.junit.Assert.*;

import android.app.Application;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.tmsx.middleware.AliMiddleWare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest implements RouteSearchListener, PoiSearchListener {

    /** Keep the SDK's searches off the network; the test reads their queries and plays replies. */
    @Implements(RouteSearch.class)
    public static class ShadowRouteSearch {
        /**
         * Each drive search adds its shadow here. search() polls this list from the test thread
         * while entries may be added from another thread, hence the synchronized list.
         */
        static final List<ShadowRouteSearch> SEARCHES = Collections.synchronizedList(new ArrayList<ShadowRouteSearch>());
        RouteSearch.OnRouteSearchListener listener;
        /**
         * Kept per instance so each route segment can be answered separately through its own
         * listener.
         */
        RouteSearch.DriveRouteQuery query;

        @Implementation
        protected void setRouteSearchListener(RouteSearch.OnRouteSearchListener l) {
            listener = l;
        }

        @Implementation
        protected void calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery q) {
            // Records the query instead of searching; the shadow itself is added so the test can
            // reach both its query and its listener.
            query = q;
            SEARCHES.add(this);
        }
    }

    @Implements(PoiSearch.class)
    public static class ShadowPoiSearch {
        /**
         * Static so the test can read the last query without holding the PoiSearch instance.
         */
        static PoiSearch.Query query;
        /**
         * One entry per listener registration, in order; the tests answer them by index, and setUp
         * empties the list.
         */
        static final List<PoiSearch.OnPoiSearchListener> LISTENERS = new ArrayList<>();
        /**
         * The shadowed PoiSearch itself, used to read the query it was given.
         */
        @RealObject PoiSearch real;

        @Implementation
        protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener l) {
            LISTENERS.add(l);
        }

        @Implementation
        protected void searchPOIAsyn() {
            query = real.getQuery();
        }
    }

    @Implements(Inputtips.class)
    public static class ShadowInputtips {
        /**
         * The last Inputtips that started a request, from which the test reads the built query.
         */
        static Inputtips last;
        @RealObject Inputtips real;

        @Implementation
        protected void requestInputtipsAsyn() {
            last = real;
        }
    }

    /**
     * Synchronized because results may be added off the test thread while awaitResult polls it.
     */
    private final List<Object> got = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onSuccess(String code, RouteSearchResult result) {
        got.add(result);
    }

    @Override
    public void onFail(String code, int errorCode) {
        // Failure record in the form "code:errorCode", for example "r1:-1".
        got.add(code + ":" + errorCode);
    }

    @Override
    public void onSuccess(int requestCode, List<PoiItem> items) {
        // Success record of the request code and the first item's id, for example "7:p1"; the list
        // is assumed to be non-empty.
        got.add(requestCode + ":" + items.get(0).getPoiId());
    }

    @Override
    public void onFail(int requestCode, int errorCode) {
        got.add(requestCode + ":" + errorCode);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AliMiddleWare.initialize(AliMiddleWare.InitParam.create(app).logTag("test"));
        ShadowRouteSearch.SEARCHES.clear();
        // These lists are static, so they are emptied before each test to make index 0 mean that
        // test's first search.
        ShadowPoiSearch.LISTENERS.clear();
    }

    private Object awaitResult() throws Exception {
        // Idles until at least one result exists, then returns the first.
        JsRecorder.idleUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    private static ShadowRouteSearch search(int index, int count) throws InterruptedException {
        // Waits up to 200 × 20 ms (about 4 s) for the expected number of searches to start, then
        // requires exactly that many.
        for (int i = 0; i < 200 && ShadowRouteSearch.SEARCHES.size() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, ShadowRouteSearch.SEARCHES.size());
        return ShadowRouteSearch.SEARCHES.get(index);
    }

    private static List<LatLng> points(int count) {
        List<LatLng> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Points step north by 0.01 degrees: points(20) runs from latitude 30.00 to 30.19.
            list.add(new LatLng(30 + i * 0.01, 120));
        }
        return list;
    }

    /** One path of one step, as the SDK builds it from an answer. */
    private static DriveRouteResult drive(float seconds, LatLng a, LatLng b) {
        DriveStep step = new DriveStep();
        step.setDuration(seconds);
        // Distance is ten times the duration, so drive(100, …) gives 100 s and 1000 m, and
        // drive(20, …) gives 20 s and 200 m.
        step.setDistance(seconds * 10);
        step.setPolyline(Arrays.asList(new LatLonPoint(a.latitude, a.longitude), new LatLonPoint(b.latitude, b.longitude)));
        DrivePath path = new DrivePath();
        path.setSteps(Collections.singletonList(step));
        DriveRouteResult result = new DriveRouteResult();
        result.setPaths(Collections.singletonList(path));
        // The result's start and target are the step's two ends.
        result.setStartPos(step.getPolyline().get(0));
        result.setTargetPos(step.getPolyline().get(1));
        return result;
    }

    @Test
    @Config(shadows = {ShadowRouteSearch.class, ShadowPoiSearch.class, ShadowInputtips.class},
            instrumentedPackages = "com.amap.api.services")
    public void routeIsSplitIntoSegmentsAndMergedInOrder() throws Exception {
        List<LatLng> all = points(20);
        RouteSearchHelper.searchRoute(all, this);
        ShadowRouteSearch first = search(0, 2);
        ShadowRouteSearch second = search(1, 2);
        // 20 points: 0..17 with 16 waypoints, then 17..19 with 1
        assertEquals(30.17, first.query.getFromAndTo().getTo().getLatitude(), 1e-9);
        assertEquals(16, first.query.getPassedByPoints().size());
        assertEquals(30.17, second.query.getFromAndTo().getFrom().getLatitude(), 1e-9);
        assertEquals(1, second.query.getPassedByPoints().size());

        // Answered in reverse order, to show that merging follows route order and not the order in
        // which answers arrive.
        second.listener.onDriveRouteSearched(drive(20, all.get(17), all.get(19)), 1000);
        first.listener.onDriveRouteSearched(drive(100, all.get(0), all.get(17)), 1000);
        RouteSearchResult result = (RouteSearchResult) awaitResult();
        // Totals are summed over segments: 100 + 20 = 120 s, and 1000 + 200 = 1200 m.
        assertEquals(120f, result.getDuration(), 0f);
        assertEquals(1200f, result.getDistance(), 0f);
        // start, step line, target of each segment in route order
        List<Double> lats = new ArrayList<>();
        for (LatLng p : result.getPoints()) {
            // Rounds to two decimals so the points can be compared as plain numbers.
            lats.add(Math.round(p.latitude * 100) / 100.0);
        }
        assertEquals(Arrays.asList(30.0, 30.0, 30.17, 30.17, 30.17, 30.17, 30.19, 30.19), lats);

        // a segment without a path fails the whole route
        got.clear();
        ShadowRouteSearch.SEARCHES.clear();
        // Nineteen points still make two segments, as the search(…, 2) calls below require.
        RouteSearchHelper.searchRoute(points(19), this);
        search(0, 2).listener.onDriveRouteSearched(drive(5, all.get(0), all.get(1)), 1000);
        // An answer with no paths makes the merged route fail with the default request code and
        // -1.
        search(1, 2).listener.onDriveRouteSearched(new DriveRouteResult(), 1000);
        assertEquals("default_request_code:-1", awaitResult());
        // one point and no known location: nothing to search
        RouteSearchHelper.searchRoute(points(1), this);
        // The count is still the two from the previous route, so no new search started.
        assertEquals(2, ShadowRouteSearch.SEARCHES.size());
    }

    @Test
    @Config(shadows = {ShadowRouteSearch.class, ShadowPoiSearch.class, ShadowInputtips.class},
            instrumentedPackages = "com.amap.api.services")
    public void eachSearchAnswersWithItsOwnRequestCode() throws Exception {
        // a second search starts before the first one's answer
        PoiSearchEx poi = new PoiSearchEx.Builder().setKeyword("station").setListener(this).build();
        poi.search(1, 1);
        poi.search(2, 2);
        // Both PoiSearch listeners are answered with a null result and code 1804, and each failure
        // reports the request code of the call that made it.
        ShadowPoiSearch.LISTENERS.get(0).onPoiSearched(null, 1804);
        ShadowPoiSearch.LISTENERS.get(1).onPoiSearched(null, 1804);

        RouteSearchEx route = new RouteSearchEx.Builder().setStart(new LatLng(30, 120))
                .setDestination(new LatLng(30.1, 120.1)).setListener(this).build();
        route.search("r1");
        route.search("r2");
        // Empty drive answers fail each route search with -1, under its own code ("r1", then
        // "r2").
        search(0, 2).listener.onDriveRouteSearched(new DriveRouteResult(), 1000);
        search(1, 2).listener.onDriveRouteSearched(new DriveRouteResult(), 1000);
        JsRecorder.idleUntil(() -> got.size() == 4);
        assertEquals(Arrays.asList("1:1804", "2:1804", "r1:-1", "r2:-1"), got);
    }

    @Test
    public void offlineRouteSearchFails() throws Exception {
        // With no shadows the SDK's real route search runs; with no network it fails and is
        // reported as "r1:-1".
        new RouteSearchEx.Builder().setStart(new LatLng(30, 120)).setDestination(new LatLng(30.1, 120.1))
                .setListener(this).build().search("r1");
        assertEquals("r1:-1", awaitResult());
    }

    @Test
    @Config(shadows = {ShadowRouteSearch.class, ShadowPoiSearch.class, ShadowInputtips.class},
            instrumentedPackages = "com.amap.api.services")
    public void keywordAndTipSearchesBuildQueriesAndHandOnResults() {
        PoiSearchEx poi = new PoiSearchEx.Builder().setKeyword("station").setCity("Hangzhou").setPageSize(20)
                .setListener(this).build();
        // Request code 7 and page 3; the page shows up in the query and the code in the results.
        poi.search(7, 3);
        PoiSearch.Query query = ShadowPoiSearch.query;
        // The query carries the keyword, the city, a city limit of true, page size 20 and page
        // number 3.
        assertEquals("station Hangzhou true 20 3", query.getQueryString() + " " + query.getCity() + " "
                + query.getCityLimit() + " " + query.getPageSize() + " " + query.getPageNum());
        ArrayList<PoiItem> items = new ArrayList<>();
        items.add(new PoiItem("p1", new LatLonPoint(30, 120), "Station", ""));
        // The result is handed straight to the wrapper's own SDK callback: code 1000 with one item
        // reports "7:p1", and the null result with 1804 reports "7:1804".
        poi.onPoiSearched(PoiResult.createPagedResult(query, null, null, null, 20, 1, items), 1000);
        poi.onPoiSearched(null, 1804);

        InputTipsSearch tips = new InputTipsSearch.Builder().setKeyword("sta").setCity("0571")
                .setListener(new InputTipsListener() {
                    @Override
                    public void onSuccess(int requestCode, List<Tip> list) {
                        got.add(requestCode + ":" + list.size());
                    }

                    @Override
                    public void onFail(int requestCode, int errorCode) {
                        got.add(requestCode + ":" + errorCode);
                    }
                }).build();
        // A tip search started without a request code reports -1, as the expected "-1:…" entries
        // show.
        tips.search();
        InputtipsQuery tipQuery = ShadowInputtips.last.getQuery();
        assertEquals("sta 0571 true", tipQuery.getKeyword() + " " + tipQuery.getCity() + " " + tipQuery.getCityLimit());
        tips.onGetInputtips(Collections.singletonList(new Tip()), 1000);
        // One tip with code 1000 reports "-1:1"; a null list with 1804 reports "-1:1804".
        tips.onGetInputtips(null, 1804);
        assertEquals(Arrays.asList("7:p1", "7:1804", "-1:1", "-1:1804"), got);
    }
}
