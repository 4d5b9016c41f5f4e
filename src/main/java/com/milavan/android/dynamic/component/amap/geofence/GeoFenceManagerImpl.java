/*
 * Wraps the AMap GeoFenceClient to add circular or polygon fences and remove them by custom ID or
 * all at once. It records the fence IDs and custom IDs that the client reports as created. After
 * start(), it listens as a BroadcastReceiver for the client's fence broadcasts and passes in, out
 * and stay events to IGeoFenceCallback. Only events whose fence ID or custom ID it has recorded
 * are passed on. The two ID lists are the shared state, filled by onGeoFenceCreateFinished, pruned
 * by the remove methods and read by onReceive. Events can arrive only between start() and stop().
 */
package com.milavan.android.dynamic.component.amap.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.maps.model.LatLng;
import com.milavan.android.dynamic.utils.AMapUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：地理围栏管理器
 * 1. 地理围栏的创建、监听、消亡等
 */
public class GeoFenceManagerImpl extends BroadcastReceiver implements IGeoFenceManager, GeoFenceListener {

    private final String TAG = "GeoFenceManagerImpl";
    // ================ private property ================

    private Context mContext;
    private IGeoFenceCallback mCallback;
    private GeoFenceClient mGeoFenceClient;
    /**
     * Fence IDs reported by onGeoFenceCreateFinished; onReceive uses this list as a membership
     * filter.
     */
    private List<String> fenceIdList = new ArrayList<>();
    /**
     * Non-null custom IDs from created fences; it can hold duplicates if several fences share one
     * custom ID.
     */
    private List<String> customIdList = new ArrayList<>();
    /**
     * Used both for the client's pending intent and for the receiver's filter, which is how fence
     * broadcasts reach onReceive.
     */
    private final String ACTION_GEO_FENCE = "com.milavan.tmsx.app.android.geofence";

    /**
     * Keeps start and stop idempotent, so the receiver is registered at most once and unregistered
     * only when registered.
     */
    private boolean isStarted = false;


    // ================ public method ================

    /**
     * @see IGeoFenceManager#setActivateAction(int)
     */
    @Override
    public void setActivateAction(int activateAction) {
        // Passed straight to the client; the value is a bit mask of the IGeoFenceManager
        // constants, for example ACTION_IN | ACTION_STAY = 5.
        mGeoFenceClient.setActivateAction(activateAction);
    }

    /**
     * @see IGeoFenceManager#addGeoFence(LatLng, float)
     */
    @Override
    public void addGeoFence(LatLng center, float radius) {
        addGeoFence(center, radius, null);
    }

    /**
     * @see IGeoFenceManager#addGeoFence(LatLng, float, String)
     */
    @Override
    public void addGeoFence(LatLng center, float radius, String customId) {
        // Creation is asynchronous: IDs are recorded only when onGeoFenceCreateFinished arrives,
        // so broadcasts for this fence are dropped until then.
        mGeoFenceClient.addGeoFence(AMapUtil.getDPoint(center), radius, customId);
    }

    /**
     * @see IGeoFenceManager#addGeoFence(List)
     */
    @Override
    public void addGeoFence(List<LatLng> pointList) {
        addGeoFence(pointList, null);
    }

    /**
     * @see IGeoFenceManager#addGeoFence(List, String)
     */
    @Override
    public void addGeoFence(List<LatLng> pointList, String customId) {
        mGeoFenceClient.addGeoFence(AMapUtil.getDPointList(pointList), customId);
    }

    /**
     * @see IGeoFenceManager#removeGeoFence(String)
     */
    @Override
    public void removeGeoFence(@NonNull String customId) {
        // Calling equals on the argument lets fences without a custom ID be skipped without a null
        // check. Every matching fence is removed from the client, and one occurrence of its IDs is
        // removed from each list.
        List<GeoFence> geoFenceList = mGeoFenceClient.getAllGeoFence();
        for (GeoFence fence : geoFenceList) {
            if (customId.equals(fence.getCustomId())) {
                mGeoFenceClient.removeGeoFence(fence);
                fenceIdList.remove(fence.getFenceId());
                customIdList.remove(fence.getCustomId());
            }
        }
    }

    /**
     * @see IGeoFenceManager#removeAllGeoFence()
     */
    @Override
    public void removeAllGeoFence() {
        // Clears both lists along with the client's fences, so later broadcasts for old fences are
        // dropped in onReceive.
        mGeoFenceClient.removeGeoFence();
        fenceIdList.clear();
        customIdList.clear();
    }

    // ================ implement of GeoFenceListener interface ================

    /**
     * 地理围栏创建完成的回调
     * @param geoFenceList 围栏信息的列表
     * @param errorCode 错误码
     * @param customId 自定义ID
     */
    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
        LogUtil.i(TAG, "onGeoFenceCreateFinished   <---");
        LogUtil.i(TAG, "onGeoFenceCreateFinished   errorCode = " + errorCode + ", customId = " + customId);
        LogUtil.v(TAG, "onGeoFenceCreateFinished   geoFenceList = " + JSON.toJSONString(geoFenceList));

        // The outcome is only logged; any fences in geoFenceList are recorded below either way.
        if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {
            LogUtil.i(TAG, "onGeoFenceCreateFinished   success.");
        } else {
            LogUtil.e(TAG, "onGeoFenceCreateFinished   failed.");
        }

        for (GeoFence fence : geoFenceList) {
            fenceIdList.add(fence.getFenceId());
            // Null custom IDs are not stored, so a broadcast without a custom ID can match only
            // through its fence ID.
            if (fence.getCustomId() != null) {
                customIdList.add(fence.getCustomId());
            }
        }
        LogUtil.i(TAG, "onGeoFenceCreateFinished   --->");
    }

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param callback 围栏回调
     */
    public GeoFenceManagerImpl(Context context, IGeoFenceCallback callback) {
        mContext = context;
        mCallback = callback;
        // The listener is set here so that create results from any addGeoFence call reach this
        // object.
        mGeoFenceClient = new GeoFenceClient(context);
        mGeoFenceClient.setGeoFenceListener(this);
    }

    public void start() {
        if (!isStarted) {
            mGeoFenceClient.createPendingIntent(ACTION_GEO_FENCE);
            // The filter also includes CONNECTIVITY_ACTION, but onReceive returns early for every
            // action except ACTION_GEO_FENCE.
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(ACTION_GEO_FENCE);
            // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps other apps from delivering
            // broadcasts to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, filter);
            }
            isStarted = true;
        }
    }

    public void stop() {
        if (isStarted) {
            isStarted = false;
            mContext.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "onReceive   <---");
        // Drops connectivity broadcasts and any other action before reading extras.
        if (!intent.getAction().equals(ACTION_GEO_FENCE)) {
            LogUtil.w(TAG, "onReceive, interrupt");
            return;
        }
        if (mCallback != null) {
            /*提取围栏行为：
             如果是进入(1),回调onFenceIn
             如果是离开(2),回调onFenceOut
             如果是停留(3),回调onFenceStay*/
            Bundle bundle = intent.getExtras();
            // A missing status key reads as 0 and falls to the default branch below, so no
            // callback fires.
            int status = bundle.getInt(GeoFence.BUNDLE_KEY_FENCESTATUS);
            String customId = bundle.getString(GeoFence.BUNDLE_KEY_CUSTOMID);
            String fenceId = bundle.getString(GeoFence.BUNDLE_KEY_FENCEID);
            LogUtil.v(TAG, "onReceive   status = " + status + ", customId = " + customId + ", fenceId = " + fenceId);

            // Matches on either ID; the callback receives the custom ID, which is null for fences
            // added without one.
            if (fenceIdList.contains(fenceId) || customIdList.contains(customId)) {
                LogUtil.i(TAG, "onReceive, notify the callback.");
                // The event is the SDK's GeoFence status: STATUS_IN (1), STATUS_OUT (2) and
                // STATUS_STAYED (3). Any other value, such as STATUS_LOCFAIL (4), is ignored.
                switch (status) {
                    case GeoFence.STATUS_IN:
                        mCallback.onFenceIn(customId);
                        break;
                    case GeoFence.STATUS_OUT:
                        mCallback.onFenceOut(customId);
                        break;
                    case GeoFence.STATUS_STAYED:
                        mCallback.onFenceStay(customId);
                        break;
                    default:
                        // 不处理
                        break;
                }
            } else {
                LogUtil.e(TAG, "onReceive, the fence doesn't belong to current instance.");
            }
        }
        LogUtil.i(TAG, "onReceive   --->");
    }
}
