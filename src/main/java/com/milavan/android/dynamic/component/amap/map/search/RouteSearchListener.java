package com.milavan.android.dynamic.component.amap.map.search;

/**
 * Result callbacks for RouteSearchHelper.searchRoute. onSuccess also carries a message string.
 */
public interface RouteSearchListener {

    void onSuccess(String errorMsg, RouteSearchResult routeSearchResult);

    void onFail(String errorMsg, int errorCode);
}
