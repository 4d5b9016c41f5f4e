/*
 * Lifecycle shared by every drawable placed on the map view: draw, refresh, remove.
 */
package com.milavan.android.dynamic.component.amap.map.drawable;

public interface IMapDrawable {

    /**
     * 仅仅初次进行一次绘制
     */
    void draw();

    /**
     * 更新绘制状态
     */
    void refresh();

    /**
     * 删除
     */
    void remove();

}
