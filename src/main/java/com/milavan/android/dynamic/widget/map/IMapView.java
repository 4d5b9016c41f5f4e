package com.milavan.android.dynamic.widget.map;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.milavan.android.dynamic.component.amap.map.listener.MarkerClickListener;
import com.milavan.android.dynamic.component.amap.map.listener.MarkerDragListener;

import java.util.List;

/**
 * Map operations offered to dynamic components. Overlays are referred to by the string id that the
 * draw methods return. That id is the only handle for later update and remove calls, so callers
 * must keep it.
 */
public interface IMapView {

    /**
     * 获取地图当前的缩放级别
     * @return 地图缩放级别
     */
    float getZoom();

    /**
     * 设置地图的缩放比例，越大越近
     * @param zoomScale zoomScale
     * @param animated 是否需要平滑过渡动画
     */
    void setZoom(float zoomScale, boolean animated);

    /**
     * zoomIn
     * @param animated animated
     */
    void zoomIn(boolean animated);

    /**
     * zoomOut
     * @param animated animated
     */
    void zoomOut(boolean animated);

    /**
     * 获取当前地图视图的中心点
     * @return 当前地图视图的中心点
     */
    LatLng getCenter();

    /**
     * 将地图视角中心点移动到某点, 默认地图级别不变
     * @param point 将地图视角中心点移动到指定经纬度
     * @param animated 是否需要平滑过渡动画
     */
    void setCenter(LatLng point, boolean animated);

    /**
     * 设置地图显示范围,方法一
     * @param point 中心点
     * @param zoomScale 缩放比例
     * @param animated 是否动画移动
     */
    void setZoomAndCenter(float zoomScale, LatLng point, boolean animated);

    /**
     * 设置地图显示范围,方法二
     * @param boundaryRegion 设置经纬度的四个区域
     * @param padding 距离边界的留白范围
     * @param animated 是否动画移动
     */
    void setBounds(LatLngBounds boundaryRegion, int padding, boolean animated);

    /**
     * 设置地图显示范围,方法三
     * @param boundaryRegion 设置经纬度的四个区域
     * @param paddingLeft 左边距离边界的留白范围
     * @param paddingTop 顶部距离边界的留白范围
     * @param paddingRight 右边距离边界的留白范围
     * @param paddingBottom 底部距离边界的留白范围
     * @param animated 是否动画移动
     */
    void setBounds(LatLngBounds boundaryRegion, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean animated);

    /**
     * 绘制Marker
     * @param latLng 点的经纬度
     * @param icon 点的icon图标
     * @param anchorX icon 锚点的横坐标, 0 < anchorX < 1
     * @param anchorY icon 锚点的纵坐标, 0 < anchorY < 1
     * @param clickable 该点marker是否可以被点击
     * @param draggable 该点marker是否可被拖拽,需要MarkerDragListener监听拖拽状态
     * @param object 绑定到点marker上面的数据
     * @return 该Markerid
     */
    String drawMarker(LatLng latLng, Bitmap icon, float anchorX, float anchorY,
                      boolean clickable, boolean draggable, Object object);

    /**
     * 更新点
     * @param markerId 地图组件返回的Markerid
     * @param icon 更新的icon图标
     * @param anchorX icon 锚点的横坐标
     * @param anchorY icon 锚点的纵坐标
     * @param clickable 该点marker是否可以被点击
     * @param draggable 该点marker是否可被拖拽
     * @param object 绑定到点marker上面的数据
     */
    void updateMarker(String markerId, Bitmap icon, float anchorX, float anchorY,
                      boolean clickable, boolean draggable, Object object);

    /**
     * 使用颜色绘制线
     * @param path 绘制线的集合
     * @param strokeColor 绘制的颜色
     * @param lineWidth 绘制的线宽
     * @return 该线的id
     */
    String drawPolyline(List<LatLng> path, int strokeColor, int lineWidth);

    /**
     * 使用图标绘制线
     * @param path 绘制线的集合
     * @param icon 绘制icon
     * @param lineWidth 绘制的线宽
     * @return 该线的id
     */
    String drawPolyline(List<LatLng> path, Bitmap icon, int lineWidth);

    /**
     * 通过颜色更新线段
     * @param polylineId 地图组件返回的线id
     * @param path 更新的线集合
     * @param strokeColor 更新的颜色
     * @param lineWidth 再次更新的线宽
     */
    void updatePolyline(String polylineId, List<LatLng> path, int strokeColor, int lineWidth);

    /**
     * 通过图标更新线段
     * @param polylineId 地图组件返回的线id
     * @param path 更新的线集合
     * @param icon 再次绘制图标
     * @param lineWidth 再次更新的线宽
     */
    void updatePolyline(String polylineId, List<LatLng> path, Bitmap icon, int lineWidth);

    /**
     * 绘制圆
     * @param latLng 圆的中心点
     * @param radius 圆的半径
     * @param fillColor 圆的内部颜色
     * @param strokeColor 圆边线的颜色
     * @param lineWidth 圆边线的宽度
     * @return 该圆的id
     */
    String drawCircle(LatLng latLng, double radius, int fillColor, int strokeColor, float lineWidth);

    /**
     * 更新圆
     * @param circleId 地图组件返回的圆id
     * @param latLng 更新圆的中心点
     * @param radius 更新圆的半径
     * @param fillColor 更新圆的填充颜色
     * @param strokeColor 更新圆边线的颜色
     * @param lineWidth 更新圆边线的宽度
     */
    void updateCircle(String circleId , LatLng latLng, double radius, int fillColor, int strokeColor, float lineWidth);

    /**
     * 清除该id点
     * @param placeMarkId 地图组件返回的点的id
     */
    void removeMarkers(String placeMarkId);

    /**
     * 删除这条线
     * @param polylineId 地图组件返回的线的id
     */
    void removePolyline(String polylineId);

    /**
     * 删除这个圆
     * @param circleId 地图组件返回的圆的id
     */
    void removeCircle(String circleId);

    /**
     * remove All
     */
    void removeAll();

    /**
     * Map View 事件的生命周期
     */
    void onCreate(Bundle savedInstanceState);

    /**
     * The lifecycle methods must be forwarded from the hosting activity or fragment, in the same
     * order as its own callbacks. The underlying map view does not follow the lifecycle by itself.
     */
    void onResume();

    /**
     * Takes the host's outState so the map can restore itself in onCreate.
     */
    void onSaveInstanceState(Bundle outState);

    void onPause();

    /**
     * After onDestroy, neither the view nor any overlay id it returned should be used again.
     */
    void onDestroy();

    /**
     * Only one click listener is held at a time. A new call replaces the previous one, and null
     * detaches it.
     */
    void setMarkerClickListener(MarkerClickListener listener);

    /**
     * Drag callbacks fire only for markers drawn with draggable set to true.
     */
    void setMarkerDragListener(MarkerDragListener listener);

}
