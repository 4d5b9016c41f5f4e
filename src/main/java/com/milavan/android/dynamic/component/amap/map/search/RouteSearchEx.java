/*
 * Plans a car or truck route through a start, optional pass-by points and a destination, splitting
 * it into chained SDK requests when there are more pass-by points than one request accepts, and
 * merges the pieces into one result. search() snapshots the request code and queues a
 * RouteSearchTask on a static single-thread executor. The task reads the points, cuts them into
 * segments and starts one asynchronous SDK query per segment. Each drive or truck answer is
 * resubmitted to the same executor, where the task counts answers and stores parsed segments by
 * index. After the last answer it stitches them in order and posts success or failure to the
 * listener on the main thread.
 */
package com.milavan.android.dynamic.component.amap.map.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.TruckRouteRestult;
import com.amap.api.services.route.TruckStep;
import com.amap.api.services.route.WalkRouteResult;
import com.milavan.android.dynamic.utils.AMapUtil;
import com.milavan.tmsx.middleware.AliMiddleWare;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 路径规划
 */
public class RouteSearchEx {
    private static final String TAG = "RouteSearchEx";

    /**
     * Request code used by search() without arguments; it is handed back to the listener
     * unchanged.
     */
    private static final String DEFAULT_REQUEST_CODE = "default_request_code";
    // 最大途径点数目为 16
    private static final int PASSEDBY_POINTS_LIMIT = 16;

    /**
     * The type fixed at construction picks which query searchRoute sends: a drive query for the
     * car type, a truck query with vehicle fields for the truck type.
     */
    private static final int TYPE_CAR = 1;
    private static final int TYPE_TRUCK = 2;

    /**
     * One thread shared by every instance. Tasks, and the SDK answers resubmitted to it, run one
     * at a time in submission order, so a task's counter and map are never touched by two threads
     * at once, and searches from different instances queue behind each other.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Used to post the final callback, so listeners run on the main thread.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final int mType;
    private Context mContext;

    private LatLng mStart;
    private LatLng mDestination;
    private List<LatLng> mPassedByPoints;
    private RouteSearchListener mRouteSearchListener;

    /**
     * Only a hand-off to the next task created; the task copies it, so the next search may
     * overwrite it right away.
     */
    private String mRequestCode;

    //truck 相关
    private int mTruckSize = 2;
    /**
     * The plate and vehicle fields are read only in the truck branch of searchRoute, and a car
     * search ignores them. Unset dimension fields go to the query as 0.
     */
    private String mPlateProvince;
    private String mPlateNumber;
    private float mTruckWidth;
    private float mTruckHeight;
    private float mTruckWeight;
    private float mTruckLoad;
    private float mTruckAxis;


    /**
     * Private so instances come only from Builder (car) or Builder4Truck (truck), both of which
     * pass the application context.
     */
    private RouteSearchEx(Context context, int type) {
        mContext = context;
        mType = type;
    }

    public void search() {
        search(DEFAULT_REQUEST_CODE);
    }

    /**
     * Returns at once, and the route is computed on the executor. Start, destination and pass-by
     * points are read when the task runs, not at this call.
     */
    public void search(String requestCode) {
        LogUtil.i(TAG, "search   <---");
        LogUtil.i(TAG, "search   requestCode = " + requestCode);

        mRequestCode = requestCode;
        sExecutorService.submit(new RouteSearchTask(this));

        LogUtil.i(TAG, "search   --->");
    }

    /**
     * Holds the state of one search: the flattened point list, the parsed segment results keyed by
     * segment index, and the count of answered segments against the number sent.
     */
    private class RouteSearchTask implements Runnable {
        private List<LatLng> mAllPoints = new ArrayList<>();
        /**
         * Keyed by segment index rather than arrival order, so notifyResult can join segments in
         * route order even when the SDK answers out of order.
         */
        private HashMap<Integer, RouteSearchResult> mResultMap = new HashMap<>();
        private RouteSearchEx mInstance;
        // Taken at search time, so a later search on the instance does not relabel this result.
        private String mRequestCode;
        /**
         * Incremented for every answer, success or failure, so the final notify happens once all
         * segments have reported.
         */
        private int mSearchCountCurrent;
        private int mSearchCountTotal;

        private RouteSearchTask(RouteSearchEx instance) {
            mInstance = instance;
            mRequestCode = instance.mRequestCode;
        }

        @Override
        public void run() {
            initData();
            searchRoute();
        }

        /**
         * Flattens the route into start, then pass-by points, then destination, in that order.
         */
        private void initData() {
            LogUtil.i(TAG, "initData   <---");
            mAllPoints.clear();
            mAllPoints.add(mInstance.mStart);
            if (mInstance.mPassedByPoints != null && !mInstance.mPassedByPoints.isEmpty()) {
                mAllPoints.addAll(mInstance.mPassedByPoints);
            }
            mAllPoints.add(mInstance.mDestination);
            int pointCount = mAllPoints.size();
            // Each request spans at most 17 legs (start, 16 pass-by points, end), and consecutive
            // requests share their boundary point, so the count is legs divided by 17, rounded up.
            // Example: 20 pass-by points give 22 points, 21 legs and ceil(21 / 17) = 2 requests.
            // With no pass-by points there are 2 points, 1 leg and 1 request.
            mSearchCountTotal = (int) Math.ceil(((pointCount - 1) * 1.0F) / (PASSEDBY_POINTS_LIMIT + 1));
            mSearchCountCurrent = 0;

            LogUtil.i(TAG, "initData, pointCount = " + pointCount + ", mSearchCountTotal = " + mSearchCountTotal);
            mResultMap.clear();
            LogUtil.i(TAG, "initData   --->");
        }

        /**
         * Sends every segment query without waiting; answers come back later through
         * RouteSearchCallback, each tagged with its segment index.
         */
        private void searchRoute() {
            LogUtil.i(TAG, "searchRoute   <---");

            int pointCount = mAllPoints.size();
            int startIndex;
            int destinationIndex;

            startIndex = 0;
            for (int i = 0; i < mSearchCountTotal; i++) {
                LogUtil.i(TAG, "searchRoute start, i = " + i);
                boolean firstTurn = 0 == i;
                boolean lastTurn = mSearchCountTotal - 1 == i;

                if (firstTurn) {
                    startIndex = 0;
                }

                // Only the last segment is clamped to the final point, while earlier ones take a
                // full 17-leg span. With 22 points, segment 0 runs from index 0 to 17 with pass-by
                // indices 1 to 16, and segment 1 runs from 17 to min(34, 21) = 21 with pass-by
                // indices 18 to 20.
                if (lastTurn) {
                    destinationIndex = Math.min(startIndex + PASSEDBY_POINTS_LIMIT + 1, pointCount - 1);
                } else {
                    destinationIndex = startIndex + PASSEDBY_POINTS_LIMIT + 1;
                }
                LogUtil.i(TAG, "searchRoute, startIndex = " + startIndex + ", destinationIndex = " + destinationIndex);

                // A fresh RouteSearch per segment, so each has its own listener carrying that
                // segment's index.
                RouteSearch search = new RouteSearch(mInstance.mContext);
                List<LatLng> tempPassedByPoints = new ArrayList<>();
                // Points strictly between the segment's two ends become its pass-by points, at
                // most 16 of them.
                for (int j = startIndex + 1; j < destinationIndex; j++) {
                    tempPassedByPoints.add(mAllPoints.get(j));
                }

                if (TYPE_CAR == mType) {
                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                            AMapUtil.getLatLonPoint(mAllPoints.get(startIndex)),
                            AMapUtil.getLatLonPoint(mAllPoints.get(destinationIndex)));
                    RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                            fromAndTo,
                            0,
                            AMapUtil.getLatLonPointList(tempPassedByPoints),
                            null, "");
                    search.setRouteSearchListener(new RouteSearchCallback(i));
                    search.calculateDriveRouteAsyn(query);
                } else if (TYPE_TRUCK == mType) {
                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                            AMapUtil.getLatLonPoint(mAllPoints.get(startIndex)),
                            AMapUtil.getLatLonPoint(mAllPoints.get(destinationIndex)));
                    fromAndTo.setPlateProvince(mPlateProvince);
                    fromAndTo.setPlateNumber(mPlateNumber);

                    RouteSearch.TruckRouteQuery query = new RouteSearch.TruckRouteQuery(
                            fromAndTo,
                            1,
                            AMapUtil.getLatLonPointList(tempPassedByPoints),
                            mTruckSize);
                    //设置车的参数
                    query.setTruckWidth(mTruckWidth);
                    query.setTruckHeight(mTruckHeight);
                    query.setTruckWeight(mTruckWeight);
                    query.setTruckLoad(mTruckLoad);
                    query.setTruckAxis(mTruckAxis);
                    search.setOnTruckRouteSearchListener(new RouteSearchCallback(i));
                    search.calculateTruckRouteAsyn(query);
                }
                LogUtil.i(TAG, "searchRoute end");

                // The next segment starts at this segment's end point, so the legs join without a
                // gap.
                startIndex = destinationIndex;
            }
            LogUtil.i(TAG, "searchRoute   --->");
        }

        /**
         * Runs on the executor after the last answer. The merge happens there, and only the
         * listener call moves to the main thread.
         */
        private void notifyResult() {
            LogUtil.i(TAG, "notifyResult   <---");

            if (mInstance.mRouteSearchListener != null) {
                RouteSearchResult.Builder builder = new RouteSearchResult.Builder();
                boolean isAllSuccess = true;
                for (int i = 0; i < mSearchCountTotal; i++) {
                    RouteSearchResult result = mResultMap.get(i);
                    // A missing entry means that segment failed or its result had no path. A
                    // single such gap fails the whole route.
                    if (result == null) {
                        isAllSuccess = false;
                        break;
                    } else {
                        // Segments are appended in index order, so points run from start to
                        // destination, and the durations and distances of all segments go into one
                        // builder.
                        builder.addPoints(result.getPoints());
                        builder.addDuration(result.getDuration());
                        builder.addDistance(result.getDistance());
                    }
                }
                // Copied into a final local because the posted Runnable can only capture
                // effectively final variables, and isAllSuccess is reassigned.
                boolean fSuccess = isAllSuccess;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fSuccess) {
                            RouteSearchResult result = builder.build();
                            LogUtil.i(TAG, "notifyResult, durationSec: " + result.getDuration() + ", distanceM: " + result.getDistance());
                            mInstance.mRouteSearchListener.onSuccess(mRequestCode, result);
                        } else {
                            // The SDK error codes are not kept, so a failure always reports -1.
                            mInstance.mRouteSearchListener.onFail(mRequestCode, -1);
                        }
                    }
                });
            }

            LogUtil.i(TAG, "notifyResult   --->");
        }

        private class RouteSearchCallback implements RouteSearch.OnRouteSearchListener, RouteSearch.OnTruckRouteSearchListener {

            /**
             * The segment index under which this callback's answer is stored.
             */
            private int mResultKey;

            private RouteSearchCallback(int key) {
                mResultKey = key;
            }

            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

            }

            @Override
            public void onDriveRouteSearched(final DriveRouteResult driveRouteResult, final int errorCode) {
                LogUtil.i(TAG, "onDriveRouteSearched, errorCode = " + errorCode);

                // Moved onto the executor so counting and storing run on the same single thread as
                // the task.
                sExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mSearchCountCurrent++;
                        if (AMapException.CODE_AMAP_SUCCESS == errorCode) {
                            LogUtil.i(TAG, "onDriveRouteSearched success");
                            // getResult returns null for a successful answer without paths, and
                            // notifyResult then treats that segment as failed.
                            mResultMap.put(mResultKey, getResult(driveRouteResult));
                        } else {
                            LogUtil.e(TAG, "onDriveRouteSearched fail");
                        }

                        // Only the answer that brings the count to the total triggers
                        // notifyResult, once for the whole search.
                        if (mSearchCountCurrent >= mSearchCountTotal) {
                            notifyResult();
                        }
                    }
                });
            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

            }

            @Override
            public void onTruckRouteSearched(final TruckRouteRestult truckRouteRestult, final int errorCode) {
                LogUtil.i(TAG, "onTruckRouteSearched, errorCode = " + errorCode);

                // Same path as the drive answer, for truck queries.
                sExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mSearchCountCurrent++;
                        if (AMapException.CODE_AMAP_SUCCESS == errorCode) {
                            LogUtil.i(TAG, "onTruckRouteSearched success");
                            mResultMap.put(mResultKey, getResult(truckRouteRestult));
                        } else {
                            LogUtil.e(TAG, "onTruckRouteSearched fail");
                        }

                        if (mSearchCountCurrent >= mSearchCountTotal) {
                            notifyResult();
                        }

                    }
                });
            }

            /**
             * Uses the first path only: the start position, then each step's polyline in order,
             * then the target position, with each step's duration and distance added to the
             * builder. Returns null when there is no path, so the segment counts as failed.
             */
            private RouteSearchResult getResult(DriveRouteResult routeResult) {
                if (routeResult != null
                        && routeResult.getPaths() != null
                        && !routeResult.getPaths().isEmpty()) {
                    RouteSearchResult.Builder builder = new RouteSearchResult.Builder();
                    builder.addPoint(AMapUtil.getLatLng(routeResult.getStartPos()));
                    List<DriveStep> driveStepList = routeResult.getPaths().get(0).getSteps();
                    for (DriveStep step : driveStepList) {
                        builder.addPoints(AMapUtil.getLatLngListForLatLonPoint(step.getPolyline()));
                        builder.addDuration(step.getDuration());
                        builder.addDistance(step.getDistance());
                    }
                    builder.addPoint(AMapUtil.getLatLng(routeResult.getTargetPos()));
                    return builder.build();
                } else {
                    return null;
                }
            }

            /**
             * Same as the drive version, but over truck steps.
             */
            private RouteSearchResult getResult(TruckRouteRestult routeResult) {
                if (routeResult != null
                        && routeResult.getPaths() != null
                        && !routeResult.getPaths().isEmpty()) {
                    RouteSearchResult.Builder builder = new RouteSearchResult.Builder();
                    builder.addPoint(AMapUtil.getLatLng(routeResult.getStartPos()));
                    List<TruckStep> truckSteps = routeResult.getPaths().get(0).getSteps();
                    for (TruckStep step : truckSteps) {
                        builder.addPoints(AMapUtil.getLatLngListForLatLonPoint(step.getPolyline()));
                        builder.addDuration(step.getDuration());
                        builder.addDistance(step.getDistance());
                    }
                    builder.addPoint(AMapUtil.getLatLng(routeResult.getTargetPos()));
                    return builder.build();
                } else {
                    return null;
                }
            }
        }
    }

    public static class Builder {
        private RouteSearchEx mRouteSearch;

        /**
         * Creates a car search; the truck fields stay unused.
         */
        public Builder() {
            mRouteSearch = new RouteSearchEx(AliMiddleWare.getApp(), TYPE_CAR);
        }

        public Builder setStart(LatLng start) {
            mRouteSearch.mStart = start;
            return this;
        }

        public Builder setDestination(LatLng destination) {
            mRouteSearch.mDestination = destination;
            return this;
        }

        /**
         * The list is kept by reference and read when the task runs. More than 16 points split the
         * route into several requests.
         */
        public Builder setPassedByPoints(List<LatLng> passby) {
            mRouteSearch.mPassedByPoints = passby;
            return this;
        }

        public Builder setListener(RouteSearchListener listener) {
            mRouteSearch.mRouteSearchListener = listener;
            return this;
        }

        /**
         * Returns the same instance the setters filled; later setter calls still affect later
         * searches.
         */
        public RouteSearchEx build() {
            return mRouteSearch;
        }
    }

    public static class Builder4Truck {
        private RouteSearchEx mRouteSearch;

        public Builder4Truck() {
            // Creates a truck search; the vehicle values set here go into every segment's truck
            // query.
            mRouteSearch = new RouteSearchEx(AliMiddleWare.getApp(), TYPE_TRUCK);
        }

        public Builder4Truck setStart(LatLng start) {
            mRouteSearch.mStart = start;
            return this;
        }

        public Builder4Truck setDestination(LatLng destination) {
            mRouteSearch.mDestination = destination;
            return this;
        }

        public Builder4Truck setPassedByPoints(List<LatLng> passby) {
            mRouteSearch.mPassedByPoints = passby;
            return this;
        }

        /**
         * 车辆大小
         *
         * @param size RouteSearch.TRUCK_SIZE_XXXX
         * @return
         */
        public Builder4Truck setTruckSize(int size) {
            // Stored as given and passed as the truck query's size argument; it stays 2 when never
            // set.
            mRouteSearch.mTruckSize = size;
            return this;
        }

        /**
         * 设置车牌归属地
         *
         * @param plateProvince
         */
        public Builder4Truck setPlateProvince(String plateProvince) {
            mRouteSearch.mPlateProvince = plateProvince;
            return this;
        }

        /**
         * 设置车牌号
         *
         * @param plateNumber
         */
        public Builder4Truck setPlateNumber(String plateNumber) {
            mRouteSearch.mPlateNumber = plateNumber;
            return this;
        }

        /**
         * 设置车辆宽度
         *
         * @param width 单位：米
         */
        public Builder4Truck setTruckWidth(float width) {
            mRouteSearch.mTruckWidth = width;
            return this;
        }

        /**
         * 设置车辆高度
         *
         * @param height 单位：米
         * @return
         */
        public Builder4Truck setTruckHeight(float height) {
            mRouteSearch.mTruckHeight = height;
            return this;
        }

        /**
         * 设置车辆总重
         *
         * @param weight 单位：吨
         * @return
         */
        public Builder4Truck setTruckWeight(float weight) {
            mRouteSearch.mTruckWeight = weight;
            return this;
        }

        /**
         * 设置车辆当前载重
         *
         * @param load 单位：吨
         * @return
         */
        public Builder4Truck setTruckLoad(float load) {
            mRouteSearch.mTruckLoad = load;
            return this;
        }

        /**
         * 设置车辆轴数
         *
         * @param axis
         * @return
         */
        public Builder4Truck setTruckAxis(float axis) {
            mRouteSearch.mTruckAxis = axis;
            return this;
        }

        public Builder4Truck setListener(RouteSearchListener listener) {
            mRouteSearch.mRouteSearchListener = listener;
            return this;
        }

        public RouteSearchEx build() {
            return mRouteSearch;
        }
    }

}
