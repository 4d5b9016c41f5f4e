package com.milavan.tmsx.middleware.component.upgrade;

import com.alibaba.android.update4mtl.data.ResponseData;

/**
 * 升级回调
 */
public interface UpgradeCallback{

    /**
     * 拿到检测结果
     * @param data 检测结果数据
     * @param forceUpgrade 是否强制
     */
    void onUpgradeData(ResponseData data, boolean forceUpgrade);
}
