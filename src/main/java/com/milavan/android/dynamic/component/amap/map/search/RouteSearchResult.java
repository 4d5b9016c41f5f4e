/*
 * Holds a route's point list, duration and distance. Builder gathers them from several pieces: it
 * appends points in call order and sums durations and distances. build copies the totals into a
 * new result.
 */
package com.milavan.android.dynamic.component.amap.map.search;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteSearchResult {
    private List<LatLng> points; // 路线点串
    private float duration; // 路线行驶时间
    private float distance; // 路线距离值

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public static class Builder {
        /**
         * build hands this same list object to the result rather than a copy, so the builder and
         * every result it built share one list.
         */
        private List<LatLng> mPoints = new ArrayList<LatLng>();
        private float mDuration = 0.0f;
        private float mDistance = 0.0f;

        public Builder addPoint(LatLng point) {
            if (point != null) {
                mPoints.add(point);
            }
            return this;
        }

        /**
         * A null or empty list is ignored. Null entries inside a non-empty list are still added,
         * unlike addPoint, which drops a null point.
         */
        public Builder addPoints(List<LatLng> pointList) {
            if (pointList != null && !pointList.isEmpty()) {
                mPoints.addAll(pointList);
            }
            return this;
        }

        /**
         * Adds rather than replaces: addDuration(120) then addDuration(30) gives 150 in the built
         * result. With no calls the value stays 0.
         */
        public Builder addDuration(float duration) {
            mDuration += duration;
            return this;
        }

        public Builder addDistance(float distance) {
            mDistance += distance;
            return this;
        }

        public RouteSearchResult build() {
            RouteSearchResult routeSearchResult = new RouteSearchResult();
            routeSearchResult.setPoints(mPoints);
            routeSearchResult.setDuration(mDuration);
            routeSearchResult.setDistance(mDistance);
            return routeSearchResult;
        }
    }
}
