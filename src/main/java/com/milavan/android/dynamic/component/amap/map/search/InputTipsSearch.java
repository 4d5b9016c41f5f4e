/*
 * Requests keyword input suggestions from the map services SDK, limited to one city, and reports
 * them to a listener together with a caller-chosen request code. A Builder fills the keyword, city
 * and listener on a private instance. search() then builds a query from those fields and starts an
 * asynchronous request. That request's callback writes its request code back into the shared field
 * and forwards to onGetInputtips, which routes a success code to onSuccess and any other code to
 * onFail.
 */
package com.milavan.android.dynamic.component.amap.map.search;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.milavan.tmsx.middleware.AliMiddleWare;

import java.util.List;

/**
 * 搜索提示关键字
 */
public class InputTipsSearch implements Inputtips.InputtipsListener {
    private final String TAG = "InputTipsSearch";

    /**
     * Used by search() without arguments, so callers that never pass a code get -1 in both
     * callbacks.
     */
    private static final int DEFAULT_REQUEST_CODE = -1;

    private String keyword;
    private String city;
    private InputTipsListener listener;

    private int requestCode;

    private InputTipsSearch() {
    }

    public void search() {
        search(DEFAULT_REQUEST_CODE);
    }

    /**
     * The request code is handed back in this search's callback so callers can match replies.
     * Keyword and city are read at this moment.
     */
    public void search(int requestCode) {
        this.requestCode = requestCode;
        InputtipsQuery query = new InputtipsQuery(keyword, city);
        query.setCityLimit(true);//限制城市
        Inputtips inputTips = new Inputtips(AliMiddleWare.getApp(), query);
        // Each search answers with its own request code, even after a later search has started.
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int errorCode) {
                // Written just before dispatch because onGetInputtips reads the field, not a
                // parameter.
                InputTipsSearch.this.requestCode = requestCode;
                InputTipsSearch.this.onGetInputtips(list, errorCode);
            }
        });
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int errorCode) {
        // With no listener the result is dropped silently; on success the list is passed through
        // unchanged.
        if (listener != null) {
            if (AMapException.CODE_AMAP_SUCCESS == errorCode) {
                listener.onSuccess(requestCode, list);
            } else {
                listener.onFail(requestCode, errorCode);
            }
        }
    }

    public static class Builder {
        private InputTipsSearch inputTipsSearch;

        public Builder() {
            inputTipsSearch = new InputTipsSearch();
        }

        public Builder setKeyword(String keyword) {
            inputTipsSearch.keyword = keyword;
            return this;
        }

        public Builder setCity(String city) {
            inputTipsSearch.city = city;
            return this;
        }

        public Builder setListener(InputTipsListener listener) {
            inputTipsSearch.listener = listener;
            return this;
        }

        /**
         * Returns the same instance the setters filled; setters called after build still change
         * it, and the next search picks the new values up.
         */
        public InputTipsSearch build() {
            return inputTipsSearch;
        }
    }

}
