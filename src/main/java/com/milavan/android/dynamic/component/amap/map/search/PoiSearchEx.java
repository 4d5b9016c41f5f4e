/*
 * Runs a paged, city-limited keyword search for points of interest and hands the found items to a
 * listener with a request code. A Builder sets keyword, city, page size and listener once. Each
 * search call supplies the page number, so one instance can fetch successive pages. Each request
 * registers its own callback, which restores its request code into the shared field and then
 * forwards to onPoiSearched. There a success code delivers that page's items and any other code
 * delivers onFail.
 */
package com.milavan.android.dynamic.component.amap.map.search;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.milavan.tmsx.middleware.AliMiddleWare;

import java.util.ArrayList;

/**
 * POI搜索
 */
public class PoiSearchEx implements PoiSearch.OnPoiSearchListener {
    private final String TAG = "PoiSearchEx";

    /**
     * Used by search(pageNum), so callers that pass no code get -1 back in both callbacks.
     */
    private static final int DEFAULT_REQUEST_CODE = -1;

    private String keyword;
    private String city;
    private int pageSize;
    private PoiSearchListener listener;
    private int requestCode;

    private PoiSearchEx() {
    }

    public void search(int pageNum) {
        search(DEFAULT_REQUEST_CODE, pageNum);
    }

    public void search(int requestCode, int pageNum) {
        this.requestCode = requestCode;
        // The second argument, the POI category, is left empty.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
        query.setCityLimit(true);
        // Page size comes from the builder and stays fixed for the instance; pageNum picks which
        // page of that size is returned.
        query.setPageSize(pageSize);
        query.setPageNum(pageNum);
        PoiSearch poiSearch = new PoiSearch(AliMiddleWare.getApp(), query);
        // Each search answers with its own request code, even after a later search has started.
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int errorCode) {
                // Written just before dispatch because onPoiSearched reads the field rather than a
                // parameter.
                PoiSearchEx.this.requestCode = requestCode;
                PoiSearchEx.this.onPoiSearched(poiResult, errorCode);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int errorCode) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int errorCode) {
        if (listener != null) {
            if (AMapException.CODE_AMAP_SUCCESS == errorCode) {
                // Items are read from the result only on a success code; on failure poiResult is
                // not touched.
                ArrayList<PoiItem> poiItems = poiResult.getPois();
                listener.onSuccess(requestCode, poiItems);
            } else {
                listener.onFail(requestCode, errorCode);
            }
        }
    }

    /**
     * Single-item lookups are never requested here, so this method and its twin in the per-request
     * callback do nothing.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

    }

    public static class Builder {
        private PoiSearchEx poiSearch;

        public Builder() {
            poiSearch = new PoiSearchEx();
        }

        public Builder setKeyword(String keyword) {
            poiSearch.keyword = keyword;
            return this;
        }

        public Builder setCity(String city) {
            poiSearch.city = city;
            return this;
        }

        public Builder setPageSize(int pageSize) {
            poiSearch.pageSize = pageSize;
            return this;
        }

        public Builder setListener(PoiSearchListener listener) {
            poiSearch.listener = listener;
            return this;
        }

        /**
         * Returns the same instance the setters filled; later setter calls still change it before
         * the next search.
         */
        public PoiSearchEx build() {
            return poiSearch;
        }
    }

}
