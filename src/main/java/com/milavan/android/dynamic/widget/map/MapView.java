/*
 * Wraps the AMap SDK map view behind a small id-based drawing API. Every constructor builds three
 * tracking lists and then runs initView, which fixes gestures and UI controls and loads a custom
 * map style copied from the app assets. Camera methods pick animateCamera or moveCamera from the
 * animated flag, and explicit zoom values are range-checked first. Draw methods add an overlay to
 * the map, keep the returned SDK object in its list and hand back its id. Update and remove
 * methods find that object again by a linear search of the list by id, and the listener setters
 * turn SDK marker callbacks into id plus bound-object callbacks.
 */
package com.milavan.android.dynamic.widget.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.milavan.android.dynamic.Constant;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.component.amap.map.listener.MarkerClickListener;
import com.milavan.android.dynamic.component.amap.map.listener.MarkerDragListener;
import com.milavan.android.dynamic.utils.FileUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class MapView extends com.amap.api.maps.MapView implements IMapView {
    private static final String TAG = "MapView";

    /**
     * Set once in initView and used by every other method, so initView must run in each
     * constructor before any other call.
     */
    private AMap mAMap;
    /**
     * The update and remove methods can only reach overlays recorded in these lists, so an overlay
     * added to mAMap by other means is invisible to them.
     */
    private List<Marker> mMarkerList;
    private List<Polyline> mPolylineList;
    private List<Circle> mCircleList;
    /**
     * Used both as the asset name to copy and as the file name under the app base directory.
     */
    private final String STYLE_FILE_PATH = "style.data";

    public MapView(Context context) {
        super(context);
        mMarkerList = new ArrayList<Marker>();
        mPolylineList = new ArrayList<Polyline>();
        mCircleList = new ArrayList<Circle>();
        // The lists must exist before initView, and all four constructors repeat this same order.
        initView();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerList = new ArrayList<Marker>();
        mPolylineList = new ArrayList<Polyline>();
        mCircleList = new ArrayList<Circle>();
        initView();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMarkerList = new ArrayList<Marker>();
        mPolylineList = new ArrayList<Polyline>();
        mCircleList = new ArrayList<Circle>();
        initView();
    }

    public MapView(Context context, AMapOptions options) {
        super(context, options);
        mMarkerList = new ArrayList<Marker>();
        mPolylineList = new ArrayList<Polyline>();
        mCircleList = new ArrayList<Circle>();
        initView();
    }

    private void initView() {
        mAMap = getMap();
        // 显示3D楼块效果
        mAMap.showBuildings(true);
        // 设置是否显示室内地图
        mAMap.showIndoorMap(false);
        // 设置是否显示实时交通路况信息
        mAMap.setTrafficEnabled(false);
        // UISetting控制器
        UiSettings mUiSettings = mAMap.getUiSettings();
        // 设置地图logo显示在左下方
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        // 设置地图是否可以通过单指滑动平移
        mUiSettings.setScrollGesturesEnabled(true);
        // 设置地图是否可以缩放
        mUiSettings.setZoomGesturesEnabled(true);
        // 设置地图是否可以通过两指滑动上下倾斜改变地图俯视角
        mUiSettings.setTiltGesturesEnabled(false);
        // 设置地图是否可以通过两指反向滑动旋转地图
        mUiSettings.setRotateGesturesEnabled(false);
        // 设置地图zoom控件是否显示
        mUiSettings.setZoomControlsEnabled(false);
        // 设置默认地图标尺是否可见
        mUiSettings.setScaleControlsEnabled(true);
        // 设置地图默认的定位按钮是否显示
        mUiSettings.setMyLocationButtonEnabled(false);

        // 加载自定义设计的地图
        String dstFileName = Constant.APP_BASE_DIR + File.separator + STYLE_FILE_PATH;
        // The copy must come before setCustomMapStylePath, because that path names the copied file
        // rather than the asset.
        FileUtil.copyAssetsFile(GlobalHolder.getApplication(), STYLE_FILE_PATH, dstFileName);
        mAMap.setCustomMapStylePath(dstFileName);
        // 设置使用自定义地图样式
        mAMap.setMapCustomEnable(true);
        LogUtil.d(TAG, "initView, dstFileName = " + dstFileName);
    }

    @Override
    public float getZoom() {
        // Read from the live camera position, so during an animated zoom this returns the current
        // level rather than the target.
        return mAMap.getCameraPosition().zoom;
    }

    @Override
    public void setZoom(float zoomScale, boolean animated) {
        // The range check is inclusive. If the map reports min 3 and max 19, then 19 is accepted
        // and 19.5 throws InvalidParameterException, a runtime exception, before the camera moves.
        if (zoomScale < mAMap.getMinZoomLevel() || zoomScale > mAMap.getMaxZoomLevel()) {
            throw new InvalidParameterException("zoom值超出范围: " + zoomScale);
        }
        LogUtil.d(TAG, "setZoom, zoom = " + zoomScale + ", animate = " + animated);
        // With animated true the camera eases to the new level; with false it jumps at once. The
        // other camera methods use the same switch.
        if (animated) {
            mAMap.animateCamera(CameraUpdateFactory.zoomTo(zoomScale));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoomScale));
        }
    }

    @Override
    public void zoomIn(boolean animated) {
        LogUtil.d(TAG, "zoomIn, animate = " + animated);
        // Steps one level relative to the current zoom with no range check here, leaving the
        // limits to the SDK.
        if (animated) {
            mAMap.animateCamera(CameraUpdateFactory.zoomIn());
        } else {
            mAMap.moveCamera(CameraUpdateFactory.zoomIn());
        }
    }

    @Override
    public void zoomOut(boolean animated) {
        LogUtil.d(TAG, "zoomOut, animate = " + animated);
        if (animated) {
            mAMap.animateCamera(CameraUpdateFactory.zoomOut());
        } else {
            mAMap.moveCamera(CameraUpdateFactory.zoomOut());
        }
    }

    @Override
    public LatLng getCenter() {
        return mAMap.getCameraPosition().target;
    }

    @Override
    public void setCenter(LatLng point, boolean animated) {
        // point must not be null, because the log line calls toString on it before the camera is
        // touched. Only the target changes, and zoom is kept.
        LogUtil.d(TAG, "setCenter, point = " + point.toString() + ", animate = " + animated);
        if (animated) {
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(point));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
        }
    }

    @Override
    public void setZoomAndCenter(float zoomScale, LatLng point, boolean animated) {
        // Same inclusive check as setZoom. Because it runs before logging and moving, an
        // out-of-range zoom leaves both center and zoom untouched.
        if (zoomScale < mAMap.getMinZoomLevel() || zoomScale > mAMap.getMaxZoomLevel()) {
            throw new InvalidParameterException("zoom值超出范围: " + zoomScale);
        }
        LogUtil.d(TAG, "setZoomAndCenter, zoom = " + zoomScale + ", point = " + point.toString() + ", animate = " + animated);
        if (animated) {
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoomScale));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoomScale));
        }
    }

    @Override
    public void setBounds(LatLngBounds boundaryRegion, int padding, boolean animated) {
        // boundaryRegion must not be null, because it is logged through toString first.
        LogUtil.d(TAG, "setBounds, bounds = " + boundaryRegion.toString() + ", padding = " + padding + ", animate = " + animated);
        if (animated) {
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundaryRegion, padding));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundaryRegion, padding));
        }
    }

    @Override
    public void setBounds(LatLngBounds boundaryRegion, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean animated) {
        LogUtil.d(TAG, "setBounds, bounds = " + boundaryRegion.toString() + ", paddingLeft = " + paddingLeft + ", paddingTop = " + paddingTop
            + ", paddingRight = " + paddingRight + ", paddingBottom = " + paddingBottom + ", animate = " + animated);
        if (animated) {
            // The paddings are passed in the SDK's left, right, top, bottom order, not in the
            // left, top, right, bottom order of this method's parameters.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(boundaryRegion, paddingLeft, paddingRight, paddingTop, paddingBottom));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(boundaryRegion, paddingLeft, paddingRight, paddingTop, paddingBottom));
        }
    }

    @Override
    public String drawMarker(LatLng latLng, Bitmap icon, float anchorX, float anchorY,
        boolean clickable, boolean draggable, Object object) {
        // A null position yields null instead of an id, so callers must check the result before
        // using it with the update or remove methods.
        if (latLng == null) {
            return null;
        }
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.anchor(anchorX, anchorY);
        // A flat marker lies against the map surface instead of standing upright toward the
        // viewer.
        options.setFlat(true);
        // When icon is null the options keep the SDK default marker icon.
        if (icon != null) {
            BitmapDescriptor iconDes = BitmapDescriptorFactory.fromBitmap(icon);
            options.icon(iconDes);
        }
        options.draggable(draggable);
        // Clickable state and bound data are set on the returned Marker, not on the options. The
        // bound object is what the click and drag listeners later hand back.
        Marker marker = mAMap.addMarker(options);
        // 是否可点击
        marker.setClickable(clickable);
        // 设置点绑定数据
        marker.setObject(object);
        // Recorded so the id returned below can later be matched in updateMarker and
        // removeMarkers.
        mMarkerList.add(marker);
        return marker.getId();

    }

    @Override
    public void updateMarker(String markerId, Bitmap icon, float anchorX, float anchorY,
        boolean clickable, boolean draggable, Object object) {
        // A null or empty id returns at once, and an id not in the list falls through the loop
        // silently, so neither case reports an error.
        if (TextUtils.isEmpty(markerId)) {
            return;
        }
        for (Marker marker : mMarkerList) {
            if (markerId.equals(marker.getId())) {
                // All five attributes are overwritten together, so callers must pass the current
                // values of any they want to keep.
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                marker.setAnchor(anchorX, anchorY);
                marker.setClickable(clickable);
                marker.setDraggable(draggable);
                marker.setObject(object);
                // Stops at the first match, so ids are treated as unique within the list.
                break;
            }
        }
    }

    @Override
    public String drawPolyline(List<LatLng> path, int strokeColor, int lineWidth) {
        // Only null is rejected. An empty path is still passed to the SDK and still gets an id.
        if (path == null) {
            return null;
        }
        PolylineOptions lineOption = new PolylineOptions();
        lineOption.addAll(path);
        // 设置颜色
        lineOption.color(strokeColor);
        // 设置宽度
        lineOption.width(lineWidth);
        // Color and width come only from the arguments, and the returned line is tracked like
        // markers.
        Polyline line = mAMap.addPolyline(lineOption);
        mPolylineList.add(line);
        return line.getId();
    }

    @Override
    public String drawPolyline(List<LatLng> path, Bitmap icon, int lineWidth) {
        if (path == null) {
            return null;
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        // 使用纹理绘制
        polylineOptions.setUseTexture(true);
        BitmapDescriptor polylineIcon = BitmapDescriptorFactory.fromBitmap(icon);
        polylineOptions.setCustomTexture(polylineIcon);
        polylineOptions.width(lineWidth);
        polylineOptions.addAll(path);
        Polyline lineTexture = mAMap.addPolyline(polylineOptions);
        mPolylineList.add(lineTexture);
        return lineTexture.getId();
    }

    @Override
    public void updatePolyline(String polylineId, List<LatLng> path, int strokeColor, int lineWidth) {
        if (TextUtils.isEmpty(polylineId)) {
            return;
        }
        for (Polyline polyline : mPolylineList) {
            if (polylineId.equals(polyline.getId())) {
                // The whole point list is replaced, not appended to.
                polyline.setPoints(path);
                polyline.setColor(strokeColor);
                polyline.setWidth(lineWidth);
                break;
            }
        }
    }

    @Override
    public void updatePolyline(String polylineId, List<LatLng> path, Bitmap icon, int lineWidth) {
        if (TextUtils.isEmpty(polylineId)) {
            return;
        }
        for (Polyline polyline : mPolylineList) {
            if (polylineId.equals(polyline.getId())) {
                polyline.setPoints(path);
                polyline.setWidth(lineWidth);
                // setUseTexture is not called here, so the line keeps whatever texture setting it
                // was drawn with.
                BitmapDescriptor polylineIcon = BitmapDescriptorFactory.fromBitmap(icon);
                polyline.setCustomTexture(polylineIcon);
                break;
            }
        }
    }

    /**
     * fillColor fills the circle and strokeColor colors its outline. radius is passed to the
     * SDK unchanged.
     */
    @Override
    public String drawCircle(LatLng latLng, double radius, int fillColor,
                             int strokeColor, float lineWidth) {
        // As with markers, a null center yields null instead of an id.
        if (latLng == null) {
            return null;
        }
        CircleOptions circleOption = new CircleOptions();
        // 设置中心点
        circleOption.center(latLng);
        // 设置半径
        circleOption.radius(radius);
        // 设置内部填充颜色
        circleOption.fillColor(fillColor);
        // 设置边框颜色
        circleOption.strokeColor(strokeColor);
        // 设置宽度
        circleOption.strokeWidth(lineWidth);
        Circle circle = mAMap.addCircle(circleOption);
        mCircleList.add(circle);
        return circle.getId();
    }

    @Override
    public void updateCircle(String circleId, LatLng latLng, double radius, int fillColor, int strokeColor,
        float lineWidth) {
        // Unlike the other update methods, a null center also makes this a no-op, so the circle
        // keeps all its old values.
        if (TextUtils.isEmpty(circleId) || latLng == null) {
            return;
        }
        for (Circle circle : mCircleList) {
            if (circleId.equals(circle.getId())) {
                circle.setCenter(latLng);
                circle.setRadius(radius);
                circle.setFillColor(fillColor);
                circle.setStrokeColor(strokeColor);
                circle.setStrokeWidth(lineWidth);
                break;
            }
        }
    }

    @Override
    public void removeMarkers(String placeMarkId) {
        if (TextUtils.isEmpty(placeMarkId)) {
            return;
        }
        for (Marker marker : mMarkerList) {
            if (placeMarkId.equals(marker.getId())) {
                // Removing from the list inside the for-each loop only works because the break
                // follows at once. Another pass of the loop after the removal would throw
                // ConcurrentModificationException.
                mMarkerList.remove(marker);
                marker.remove();
                // Markers are also destroyed after removal, while polylines and circles below are
                // only removed.
                marker.destroy();
                break;
            }
        }
    }

    @Override
    public void removePolyline(String polylineId) {
        if (TextUtils.isEmpty(polylineId)) {
            return;
        }
        for (Polyline polyline : mPolylineList) {
            if (polylineId.equals(polyline.getId())) {
                mPolylineList.remove(polyline);
                polyline.remove();
                break;
            }
        }
    }

    @Override
    public void removeCircle(String circleId) {
        if (TextUtils.isEmpty(circleId)) {
            return;
        }
        for (Circle circle : mCircleList) {
            if (circleId.equals(circle.getId())) {
                mCircleList.remove(circle);
                circle.remove();
                break;
            }
        }
    }

    @Override
    public void removeAll() {
        // The map is cleared and all three lists are emptied, so ids returned earlier no longer
        // match anything in update or remove calls.
        mAMap.clear();
        mMarkerList.clear();
        mPolylineList.clear();
        mCircleList.clear();
    }

    @Override
    public void setMarkerClickListener(final MarkerClickListener listener) {
        if (listener == null) {
            // Passing null unregisters the SDK callback, so marker clicks are no longer forwarded.
            mAMap.setOnMarkerClickListener(null);
            return;
        }
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Forwards the SDK id and the object bound by drawMarker or updateMarker.
                listener.onMarkerClick(marker.getId(), marker.getObject());
                // Returning true marks the click as handled, so the SDK's own reaction to a marker
                // click is skipped.
                return true;
            }
        });
    }

    @Override
    public void setMarkerDragListener(final MarkerDragListener listener) {
        if (listener == null) {
            // Passing null removes the SDK drag callback, just as setMarkerClickListener does for
            // clicks.
            mAMap.setOnMarkerDragListener(null);
            return;
        }
        mAMap.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                // Each drag phase forwards the id, the bound object and the marker's position at
                // that moment. These calls arise only for markers drawn or updated with draggable
                // true.
                listener.onMarkerDragStart(marker.getId(), marker.getObject(), marker.getPosition());
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                listener.onMarkerDrag(marker.getId(), marker.getObject(), marker.getPosition());
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                listener.onMarkerDragEnd(marker.getId(), marker.getObject(), marker.getPosition());
            }
        });
    }

}
