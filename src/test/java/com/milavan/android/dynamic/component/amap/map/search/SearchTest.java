package com.milavan.android.dynamic.component.amap.map.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.milavan.android.dynamic.GlobalHolder;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Keeps the SDK's searches from the network and hands the test their queries and callbacks. */
    @Implements(RouteSearch.class)
    public static class ShadowRouteSearch {
        static final List<ShadowRouteSearch> SEARCHES = new ArrayList<>();
        RouteSearch.OnRouteSearchListener listener;
        RouteSearch.DriveRouteQuery query;

        @Implementation
        protected void setRouteSearchListener(RouteSearch.OnRouteSearchListener l) {
            listener = l;
        }

        @Implementation
        protected void calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery q) {
            query = q;
            synchronized (SEARCHES) {
                SEARCHES.add(this);
            }
        }
    }

    @Implements(PoiSearch.class)
    public static class ShadowPoiSearch {
        static PoiSearch last;
        @RealObject PoiSearch real;

        @Implementation
        protected void searchPOIAsyn() {
            last = real;
        }
    }

    @Implements(Inputtips.class)
    public static class ShadowInputtips {
        static Inputtips last;
        @RealObject Inputtips real;

        @Implementation
        protected void requestInputtipsAsyn() {
            last = real;
        }
    }

    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    private final RouteSearchListener routeListener = new RouteSearchListener() {
        @Override
        public void onSuccess(String code, RouteSearchResult result) {
            results.add(result);
        }

        @Override
        public void onFail(String code, int errorCode) {
            results.add(code + ":" + errorCode);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalHolder.setApplication(app);
        AliMiddleWare.initialize(AliMiddleWare.InitParam.create(app).logTag("test"));
        ShadowRouteSearch.SEARCHES.clear();
    }

    /** Runs the main looper until the route listener has been called (searches reply off it). */
    private Object awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return results.get(0);
    }

    private static List<LatLng> points(int count) {
        List<LatLng> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new LatLng(30 + i * 0.01, 120));
        }
        return list;
    }

    private static DriveRouteResult drive(float seconds, LatLng... line) {
        DriveStep step = new DriveStep();
        step.setDuration(seconds);
        step.setDistance(seconds * 10);
        List<LatLonPoint> polyline = new ArrayList<>();
        for (LatLng p : line) {
            polyline.add(new LatLonPoint(p.latitude, p.longitude));
        }
        step.setPolyline(polyline);
        DrivePath path = new DrivePath();
        path.setSteps(Collections.singletonList(step));
        DriveRouteResult result = new DriveRouteResult();
        result.setPaths(Collections.singletonList(path));
        result.setStartPos(polyline.get(0));
        result.setTargetPos(polyline.get(polyline.size() - 1));
        return result;
    }

    private static ShadowRouteSearch awaitSearches(int count) throws InterruptedException {
        for (int i = 0; i < 200 && ShadowRouteSearch.SEARCHES.size() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, ShadowRouteSearch.SEARCHES.size());
        return ShadowRouteSearch.SEARCHES.get(0);
    }

    @Test
    @Config(shadows = {ShadowRouteSearch.class, ShadowPoiSearch.class, ShadowInputtips.class},
            instrumentedPackages = "com.amap.api.services")
    public void routeIsSplitIntoSegmentsAndMergedInOrder() throws Exception {
        List<LatLng> all = points(20);
        RouteSearchHelper.searchRoute(all, routeListener);
        ShadowRouteSearch first = awaitSearches(2);
        ShadowRouteSearch second = ShadowRouteSearch.SEARCHES.get(1);
        // 20 points, 19 gaps: points 0..17 (16 waypoints), then 17..19 (1 waypoint)
        assertEquals(30.17, first.query.getFromAndTo().getTo().getLatitude(), 1e-9);
        assertEquals(16, first.query.getPassedByPoints().size());
        assertEquals(30.17, second.query.getFromAndTo().getFrom().getLatitude(), 1e-9);
        assertEquals(1, second.query.getPassedByPoints().size());

        // replies arrive out of order
        second.listener.onDriveRouteSearched(drive(20, all.get(17), all.get(19)), AMapException.CODE_AMAP_SUCCESS);
        first.listener.onDriveRouteSearched(drive(100, all.get(0), all.get(17)), AMapException.CODE_AMAP_SUCCESS);
        RouteSearchResult result = (RouteSearchResult) awaitResult();
        assertEquals(120f, result.getDuration(), 0f);
        assertEquals(1200f, result.getDistance(), 0f);
        List<LatLng> merged = result.getPoints();
        // start, step line, target per segment
        assertEquals(8, merged.size());
        assertEquals(30.0, merged.get(0).latitude, 1e-9);
        assertEquals(30.17, merged.get(4).latitude, 1e-9);
        assertEquals(30.19, merged.get(7).latitude, 1e-9);
    }

    @Test
    @Config(shadows = {ShadowRouteSearch.class, ShadowPoiSearch.class, ShadowInputtips.class},
            instrumentedPackages = "com.amap.api.services")
    public void failedOrEmptySegmentFailsTheRoute() throws Exception {
        RouteSearchHelper.searchRoute(points(19), routeListener);
        ShadowRouteSearch first = awaitSearches(2);
        first.listener.onDriveRouteSearched(drive(5, new LatLng(30, 120), new LatLng(30.1, 120)), 1000);
        ShadowRouteSearch.SEARCHES.get(1).listener.onDriveRouteSearched(new DriveRouteResult(), 1000);
        assertEquals("default_request_code:-1", awaitResult());

        // one point and no known location: nothing to search
        RouteSearchHelper.searchRoute(points(1), routeListener);
        assertEquals(2, ShadowRouteSearch.SEARCHES.size());
    }

    @Test
    public void offlineRouteSearchFails() throws Exception {
        new RouteSearchEx.Builder().setStart(new LatLng(30, 120)).setDestination(new LatLng(30.1, 120.1))
                .setListener(routeListener).build().search("r1");
        assertEquals("r1:-1", awaitResult());
    }

    @Test
    @Config(shadows = {ShadowRouteSearch.class, ShadowPoiSearch.class, ShadowInputtips.class},
            instrumentedPackages = "com.amap.api.services")
    public void keywordAndTipSearchesBuildQueriesAndHandOnResults() {
        final List<Object> got = new ArrayList<>();
        PoiSearchEx poi = new PoiSearchEx.Builder().setKeyword("station").setCity("Hangzhou").setPageSize(20)
                .setListener(new PoiSearchListener() {
                    @Override
                    public void onSuccess(int requestCode, List<PoiItem> items) {
                        got.add(requestCode);
                        got.add(items);
                    }

                    @Override
                    public void onFail(int requestCode, int errorCode) {
                        got.add(requestCode + ":" + errorCode);
                    }
                }).build();
        poi.search(7, 3);
        PoiSearch.Query query = ShadowPoiSearch.last.getQuery();
        assertEquals("station", query.getQueryString());
        assertEquals("Hangzhou", query.getCity());
        assertTrue(query.getCityLimit());
        assertEquals(20, query.getPageSize());
        assertEquals(3, query.getPageNum());
        ArrayList<PoiItem> items = new ArrayList<>();
        items.add(new PoiItem("p1", new LatLonPoint(30, 120), "Station", ""));
        poi.onPoiSearched(PoiResult.createPagedResult(query, null, null, null, 20, 1, items), 1000);
        poi.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION);
        assertEquals(Arrays.asList(7, items, "7:1804"), got);

        got.clear();
        InputTipsSearch tips = new InputTipsSearch.Builder().setKeyword("sta").setCity("0571")
                .setListener(new InputTipsListener() {
                    @Override
                    public void onSuccess(int requestCode, List<Tip> list) {
                        got.add(list);
                    }

                    @Override
                    public void onFail(int requestCode, int errorCode) {
                        got.add(requestCode + ":" + errorCode);
                    }
                }).build();
        tips.search();
        assertEquals("sta", ShadowInputtips.last.getQuery().getKeyword());
        assertEquals("0571", ShadowInputtips.last.getQuery().getCity());
        assertTrue(ShadowInputtips.last.getQuery().getCityLimit());
        List<Tip> list = Collections.singletonList(new Tip());
        tips.onGetInputtips(list, 1000);
        tips.onGetInputtips(null, 1804);
        assertSame(list, got.get(0));
        assertEquals("-1:1804", got.get(1));
    }
}
