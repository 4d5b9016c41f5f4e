package com.milavan.android.dynamic.component.amap.map.search;

import com.amap.api.services.help.Tip;

import java.util.List;

/**
 * 搜索提示关键字监听
 */
public interface InputTipsListener {

    /**
     * 搜索成功,得到tips
     *
     * @param requestCode
     * @param tips
     */
    void onSuccess(int requestCode, List<Tip> tips);

    /**
     * 搜索失败
     *
     * @param requestCode
     * @param errorCode
     */
    void onFail(int requestCode, int errorCode);
}
