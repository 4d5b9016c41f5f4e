/*
 * Static helper over the UT default tracker that records page views and control hits. Page-view
 * methods pass an activity or page object straight to the tracker's pageAppear, pageDisAppear,
 * skipPage and page-property calls. The ctrlClick, ctrlShow and updateSpmUrlNoPage families
 * instead build a UTControlHitBuilder and send it. Every public entry first asks needStatistics.
 * The control-hit paths must also pass checkUtCondition, which needs a non-empty control name and
 * a page name that is either given or known to the tracker as current. ctrlShow reuses ctrlClick
 * with an extra _field_event_id property.
 */
package com.milavan.tmsx.middleware.component.ut;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.milavan.tmsx.middleware.utils.LogUtil;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;

import java.util.HashMap;
import java.util.Map;

public final class MilavanStatistics {

    private static String TAG = "MilavanStatistics";

    /**
     * Property keys shared by the page-property maps and control-hit builders below: spm-cnt is
     * set on the current page's properties, and spm-url is handed on to the next page or attached
     * to a control hit.
     */
    private static final String PARAM_SPM_CNT = "spm-cnt";
    private static final String PARAM_SPM_URL = "spm-url";

    /**
     * 说明 ： 要进行PV取样的Activity调用本函数来更新其PV
     *
     * @param activity
     */
    public static void pageAppear(@NonNull Object activity) {
        // Every public method starts with this gate; needStatistics returns true unconditionally,
        // so as written the call always proceeds.
        if(!needStatistics()){
            return;
        }

        // Starts a page view for this object on the tracker; pageDisAppear with the same object
        // ends it.
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity);
    }

    /**
     * 说明 ： 进行PV取样的Activity离开时调用本函数来结束其PV
     *
     * @param activity
     */
    public static void pageDisAppear(@NonNull Object activity) {
        if(!needStatistics()){
            return;
        }

        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity);
    }

    /**
     * 说明 ： Fragment进行PV取样时调用本函数来更新其PV
     *
     * @param pageName 子页面
     */
    public static void pageAppear(@NonNull Object activity, @NonNull String pageName) {
        if(!needStatistics()){
            return;
        }

        // Same page-view start, but the given page name is passed along with the activity object
        // so the view is reported under that name.
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity, pageName);
    }

    /**
     * 说明 ： 不再进行PV取样的Activity调用本函数，跳过该页面的PV
     *
     * @param activity
     */
    public static void skipPage(@NonNull Activity activity) {
        if(!needStatistics()){
            return;
        }

        // Asks the tracker not to record a page view for this activity.
        UTAnalytics.getInstance().getDefaultTracker().skipPage(activity);
    }

    /**
     * 说明 ： 结束当前页面PV并以Fragment开始新的PV，作为另一个页面的起点
     *
     * @param activity
     */
    public static void fragmentAppear(@NonNull Activity activity) {
        if(!needStatistics()){
            return;
        }

        // Order matters: the activity's running page view is ended first and a new one is started
        // on the same object, so the fragment's view counts as a separate page instead of
        // extending the activity's.
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity);
        UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity);

    }

    /**
     * 说明： 结束当前页面PV并以Fragment开始新的PV，作为另一个页面的起点
     *
     * @param activity
     * @param pageName 子页面
     */
    public static void fragmentAppear(@NonNull Activity activity, @NonNull String pageName) {
        if(!needStatistics()){
            return;
        }

        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity);
        UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity, pageName);
    }

    /**
     * 说明 ： 为activity设置最新的SPMCNT地址，供埋点使用
     *
     * @param activity
     * @param spmCnt
     */
    public static void updateSpmPage(Object activity, String spmCnt) {
        if(!needStatistics()){
            return;
        }

        // A null activity or an empty spmCnt is dropped silently; otherwise a one-entry map
        // {spm-cnt: spmCnt} is applied to this page's properties.
        if (null == activity || TextUtils.isEmpty(spmCnt)) {
            return;
        }
        Map<String, String> pagePro = new HashMap<String, String>();
        pagePro.put(PARAM_SPM_CNT, spmCnt);

        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(activity, pagePro);
    }

    /**
     * 说明 ： 在自动PV打点时更新并传递下一页SPM_URL，供埋点使用
     *
     * @param spmUrl
     */
    public static void updateSpmUrl(String spmUrl) {
        // Delegates with a null key and value, so only spm-url is sent.
        updateSpmUrl(spmUrl, null, null);
    }

    /**
     * 说明 ： 在自动PV打点时更新并传递下一页SPM_URL和自定义参数，供埋点使用
     *
     * @param spmUrl
     */
    public static void updateSpmUrl(String spmUrl, String key, String value) {
        if(!needStatistics()){
            return;
        }

        // A null or empty spmUrl ends the call without touching the tracker.
        if (TextUtils.isEmpty(spmUrl) || !needStatistics()) {
            return;
        }
        Map<String, String> pagePro = new HashMap<String, String>();
        pagePro.put(PARAM_SPM_URL, spmUrl);
        // The custom pair is added only when both parts are non-null. Example:
        // updateSpmUrl("a.b.c", "k", null) sends just {spm-url: a.b.c}.
        if (null != key && null != value) {
            pagePro.put(key, value);
        }
        // These properties go to the next page view the tracker records, not to the current one.
        UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(pagePro);
    }

    /**
     * 说明 ： 在非自动PV打点时更新时进行界面埋点，直接使用UT打点
     *
     * @param ctrlName
     * @param spmUrl
     */
    public static void updateSpmUrlNoPage(String ctrlName, String spmUrl) {
        if(!needStatistics()){
            return;
        }

        // Passes a null page name, so checkUtCondition then requires the tracker to report a
        // current page name.
        updateSpmUrlNoPage(null, ctrlName, spmUrl);
    }

    /**
     * 说明 ： 在非自动PV打点时更新时进行界面埋点，直接使用UT打点
     *
     * @param pageName
     * @param ctrlName
     * @param spmUrl
     */
    public static void updateSpmUrlNoPage(String pageName, String ctrlName, String spmUrl) {
        // Stops when ctrlName is empty, or when pageName is empty and the tracker has no current
        // page name.
        if (!checkUtCondition(pageName, ctrlName) || !needStatistics()) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder;
        // With no page name, the single-argument builder leaves the page for the tracker to fill
        // in; otherwise the hit is attributed to pageName.
        if (null == pageName) {
            builder = new UTHitBuilders.UTControlHitBuilder(ctrlName);
        } else {
            builder = new UTHitBuilders.UTControlHitBuilder(pageName, ctrlName);
        }
        builder.setProperty(PARAM_SPM_URL, spmUrl);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * 说明 ： 在非自动PV打点时更新时进行界面埋点，直接使用UT打点
     *
     * @param pageName
     * @param ctrlName
     * @param spmUrl
     * @param spmCnt
     * @param pageProperties
     */
    public static void updateSpmUrlNoPage(String pageName, String ctrlName, String spmUrl, String spmCnt, HashMap<String, String> pageProperties) {
        if (!checkUtCondition(pageName, ctrlName) || !needStatistics()) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder;
        if (null == pageName) {
            builder = new UTHitBuilders.UTControlHitBuilder(ctrlName);
        } else {
            builder = new UTHitBuilders.UTControlHitBuilder(pageName, ctrlName);

        }
        // The caller's map is applied first, so spm-cnt and spm-url, set afterwards, take the
        // place of any same-named entries in pageProperties.
        builder.setProperties(pageProperties);
        builder.setProperty(PARAM_SPM_CNT, spmCnt);
        builder.setProperty(PARAM_SPM_URL, spmUrl);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * 说明 ： 更新activity页面名称，供埋点使用
     *
     * @param activity
     * @param pageName
     */
    public static void updatePageName(Object activity, String pageName) {
        if(!needStatistics()){
            return;
        }

        UTAnalytics.getInstance().getDefaultTracker().updatePageName(activity, pageName);
    }

    /**
     * 说明 ： 按钮点击埋点，直接使用UT打点，页面名称自动填入
     *
     * @param ctrlName
     */
    public static void ctrlClick(@NonNull String ctrlName) {
        // Unlike the other overloads, this one logs when it drops the hit.
        if (!checkUtCondition(null, ctrlName) || !needStatistics()) {
            LogUtil.e(TAG, "ctrlClick interrupt.");
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(formatCtrlName(ctrlName));
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * 说明 ： 按钮点击埋点，直接使用UT打点，自行填入页面名称
     *
     * @param pageName
     * @param ctrlName
     */
    public static void ctrlClick(String pageName, String ctrlName) {
        if (!checkUtCondition(pageName, ctrlName) || !needStatistics()) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(pageName, formatCtrlName(ctrlName));
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * 说明 ： 按钮点击埋点，直接使用UT打点，页面名称自动填入，自行填入参数
     *
     * @param ctrlName
     * @param key
     * @param value
     */
    public static void ctrlClick(@NonNull String ctrlName, String key, String value) {
        if (!checkUtCondition(null, ctrlName) || !needStatistics()) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(formatCtrlName(ctrlName));
        builder.setProperty(key, value);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * 说明 ： 按钮点击埋点，直接使用UT打点，自行填入页面名称及其内参数
     *
     * @param pageName
     * @param ctrlName
     * @param key
     * @param value
     */
    public static void ctrlClick(String pageName, String ctrlName, String key, String value) {
        if (!checkUtCondition(pageName, ctrlName) || !needStatistics()) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(pageName, formatCtrlName(ctrlName));
        builder.setProperty(key, value);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * 说明 ： 按钮点击埋点，直接使用UT打点，页面名称自动填入，自行填入参数
     *
     * @param ctrlName
     * @param pageProperties
     */
    public static void ctrlClick(@NonNull String ctrlName, HashMap<String, String> pageProperties) {
        if (!checkUtCondition(null, ctrlName) || !needStatistics()) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(formatCtrlName(ctrlName));
        builder.setProperties(pageProperties);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * 说明 ： 按钮点击埋点，直接使用UT打点，自行填入页面名称及其内参数
     *
     * @param pageName
     * @param ctrlName
     * @param pageProperties
     */
    public static void ctrlClick(String pageName, String ctrlName, HashMap<String, String> pageProperties) {
        if (!checkUtCondition(pageName, ctrlName) || !needStatistics()) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(pageName, formatCtrlName(ctrlName));
        builder.setProperties(pageProperties);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * 说明 ： 页面有效展示点埋点，直接使用UT打点，页面名称自动填入
     *
     * @param ctrlName
     */
    public static void ctrlShow(@NonNull String ctrlName) {
        if(!needStatistics()){
            return;
        }

        // A show event is sent as a click hit carrying the fixed _field_event_id pair; ctrlClick
        // still runs the full condition check.
        ctrlClick(ctrlName, "_field_event_id", "2201");
    }

    /**
     * 说明 ： 页面有效展示点埋点，直接使用UT打点，自行填入页面名称
     *
     * @param pageName
     * @param ctrlName
     */
    public static void ctrlShow(String pageName, @NonNull String ctrlName) {
        if(!needStatistics()){
            return;
        }

        ctrlClick(pageName, ctrlName, "_field_event_id", "2201");
    }

    /**
     * 说明 ： 页面有效展示点埋点，直接使用UT打点，页面名称自动填入，自行填入参数
     *
     * @param ctrlName
     * @param pageProperties
     */
    public static void ctrlShow(@NonNull String ctrlName, HashMap<String, String> pageProperties) {
        if(!needStatistics()){
            return;
        }

        // The marker is written into the caller's own map, which stays changed after the call; a
        // null map gets no marker and is passed on as null.
        if (null != pageProperties) {
            pageProperties.put("_field_event_id", "2201");
        }
        ctrlClick(ctrlName, pageProperties);
    }

    /**
     * Applied to every ctrlClick control name; it returns the name unchanged.
     */
    @NonNull
    private static String formatCtrlName(String ctrlName) {
        return ctrlName;
    }

    /**
     * Returns false, and logs why, when ctrl is null or empty, or when pageName is null or empty
     * and UTPageHitHelper reports no current page name; a non-empty pageName short-circuits that
     * lookup.
     */
    private static boolean checkUtCondition(@Nullable String pageName, @NonNull String ctrl) {
        if (TextUtils.isEmpty(ctrl)) {
            LogUtil.e(TAG, "checkUtCondition ctrl is invalid.");
            return false;
        }
        if (TextUtils.isEmpty(pageName) && TextUtils.isEmpty(UTPageHitHelper.getInstance().getCurrentPageName())) {
            LogUtil.e(TAG, "checkUtCondition pageName is invalid.");
            return false;
        }
        return true;
    }

    /**
     * Returns true unconditionally, so each public method's needStatistics check lets the call
     * through.
     */
    private static boolean needStatistics() {
        return true;
    }
}
