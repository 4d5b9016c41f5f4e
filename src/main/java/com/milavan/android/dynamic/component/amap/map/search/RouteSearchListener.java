package com.milavan.android.dynamic.component.amap.map.search;

/**
 * Result callbacks for RouteSearchHelper.searchRoute. Both carry the request code of the search.
 */
public interface RouteSearchListener {

    void onSuccess(String requestCode, RouteSearchResult routeSearchResult);

    void onFail(String requestCode, int errorCode);
}
