package com.milavan.android.dynamic.component.amap.map.search;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Result callback for PoiSearchEx. requestCode echoes the code given to search.
 */
public interface PoiSearchListener {

    /**
     * 搜索成功,得到poi信息
     *
     * @param requestCode
     * @param poiItems
     */
    void onSuccess(int requestCode, List<PoiItem> poiItems);

    /**
     * 搜索失败
     *
     * @param requestCode
     * @param errorCode
     */
    void onFail(int requestCode, int errorCode);
}
