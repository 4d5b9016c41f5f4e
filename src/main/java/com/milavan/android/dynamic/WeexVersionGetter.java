/*
 * Picks the weex version to use from a remote config JSON string. getWeexVersion parses it into
 * AppConfig and passes the Android item list to parseAppConfig. parseAppConfig keeps the highest
 * weex version among the items whose minimum native version is not above the app's own version
 * name. compareVersion does both comparisons, dot-segment by dot-segment. A null result makes
 * RouterManager keep its current version.
 */
package com.milavan.android.dynamic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.data.AppConfig;
import com.milavan.android.dynamic.data.AppConfigItem;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.List;

public class WeexVersionGetter {

    private static final String TAG = "WeexVersionGetter";

    private WeexVersionGetter() {

    }

    public static WeexVersionGetter getInstance() {

        return SingletonHolder.instance;
    }

    // 懒加载初始化
    private static final class SingletonHolder {
        private static WeexVersionGetter instance = new WeexVersionGetter();
    }

    /**
     * Returns null for JSON that cannot be parsed (every exception is caught), for a missing
     * config, and for an empty Android list.
     */
    public String getWeexVersion(String configJsonStr) {
        LogUtil.d(TAG, "getWeexVersion, config: " + configJsonStr);
        try {
            AppConfig appConfig = JSON.parseObject(configJsonStr, AppConfig.class);
            if (appConfig == null || appConfig.getAndroid() == null
                    || appConfig.getAndroid().isEmpty()) {
                LogUtil.e(TAG, "getWeexVersion app config data is invalid");
                return null;
            }
            return parseAppConfig(appConfig.getAndroid());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getWeexVersion, fail", e);
            return null;
        }
    }

    /**
     * Example: app version "2.1" and items (min "2.0", weex "1.3"), (min "2.2", weex "1.9"), (min
     * "1.0", weex "1.10"): the first sets 1.3, the second is skipped because 2.1 is below 2.2, and
     * the third wins because 1.10 is above 1.3 numerically.
     */
    private String parseAppConfig(List<AppConfigItem> androidConfigListData) {
        String nativeVersion = AppUtil.getVersionName(GlobalHolder.getApplication());
        LogUtil.d(TAG, "parseAppConfig nativeVersion: " + nativeVersion);

        String bestWeexVersion = null;

        for (AppConfigItem appConfigItem : androidConfigListData) {
            LogUtil.d(TAG, "parseAppConfig compare native version");
            // An item with an empty minimum version matches any non-empty app version.
            int result = compareVersion(nativeVersion, appConfigItem.getMinNativeVersion());
            if (result >= 0) {
                LogUtil.i(TAG, "parseAppConfig native version match, compare weex version");
                // The starting null ranks below any non-empty version; an equal version does not
                // replace the current one, so on ties the earlier item is kept.
                result = compareVersion(bestWeexVersion, appConfigItem.getWeexVersion());
                if (result < 0) {
                    bestWeexVersion = appConfigItem.getWeexVersion();
                }
                LogUtil.i(TAG, "parseAppConfig, appConfigItem: " + JSON.toJSONString(appConfigItem)
                        + ", weexVersion: " + bestWeexVersion);
            } else {
                LogUtil.w(TAG, "parseAppConfig native version doesn't match, appConfigItem: " + JSON.toJSONString(appConfigItem));
            }
        }
        LogUtil.d(TAG, "parseAppConfig weexVersion: " + bestWeexVersion);
        return bestWeexVersion;
    }
    /**
     * 比较两个版本号的大小，前者大则返回一个正数，后者大返回一个负数，相等则返回0
     */
    private int compareVersion(String version1, String version2) {
        // Results are only -1, 0 or 1: an empty version ranks below a non-empty one, and a numeric
        // difference is divided by its absolute value.
        int diff = 0;
        boolean empty1 = TextUtils.isEmpty(version1);
        boolean empty2 = TextUtils.isEmpty(version2);
        if (empty1 && empty2) {
            LogUtil.d(TAG, "compareVersion, two versions are empty");
            return diff;
        }
        if (empty1) {
            LogUtil.d(TAG, "compareVersion, version1 is empty");
            return -1;
        }
        if (empty2) {
            LogUtil.d(TAG, "compareVersion, version2 is empty");
            return 1;
        }
        if (version1.equals(version2)) {
            LogUtil.d(TAG, "compareVersion, two versions equals");
            return diff;
        }
        String[] versionArray1 = version1.split("\\.");
        String[] versionArray2 = version2.split("\\.");
        LogUtil.d(TAG, "compareVersion, versionArray1: " + JSON.toJSONString(versionArray1) + ", versionArray2: " + JSON.toJSONString(versionArray2));
        int idx = 0;
        // Only the shared segments are compared; when they all match, the longer version is
        // greater, so "1.2" against "1.2.0" gives 2 - 3 = -1.
        int minLength = versionArray1.length < versionArray2.length ? versionArray1.length : versionArray2.length;
        int segment1, segment2;
        try {
            while (idx < minLength) {
                // A segment counts by its leading digits, so "0-beta" compares as 0.
                segment1 = Integer.parseInt(versionArray1[idx].replaceFirst("\\D.*", ""));
                segment2 = Integer.parseInt(versionArray2[idx].replaceFirst("\\D.*", ""));
                LogUtil.d(TAG, "compareVersion, index: " + idx + ", segment1: " + segment1 + ", segment2: " + segment2);
                if (segment1 == segment2) {
                    if (minLength - 1 == idx) {
                        diff = versionArray1.length - versionArray2.length;
                        if (diff == 0) {
                            LogUtil.d(TAG, "compareVersion, size equal");
                            return diff;
                        }
                        LogUtil.d(TAG, "compareVersion, size diff, delta: " +  diff);
                        return diff / Math.abs(diff);
                    }
                } else {
                    // For example, "1.3" against "1.10" gives 3 - 10 = -7, which is returned as
                    // -1.
                    diff = segment1 - segment2;
                    LogUtil.d(TAG, "compareVersion, version diff, delta: " +  diff);
                    return diff / Math.abs(diff);
                }
                idx++;
            }
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "compareVersion, NumberFormatException", e);
            e.printStackTrace();
            // 说明有一个版本号是有问题的
        }
        LogUtil.e(TAG, "compareVersion, parseInt fail, return");
        // This is reached when a segment has no leading digits, or when a version splits into no
        // segments, such as ".". Either way the result is 1, whichever argument held the bad
        // value.
        return 1;
    }
}
