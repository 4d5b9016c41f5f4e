/*
 * Tests the WXChengYun module's openChengYunApp. When the target package is missing, it answers
 * code "-1", starts a download whose id is cached in FileCache under the APK URL, and launches
 * nothing. Once the package is installed with a launcher activity, it answers "0" and starts that
 * app. Each call goes through a fresh WXSDKInstance whose bridge listener appends the callback
 * data to one shared list, so answer n belongs to the n-th call.
 */
package com.milavan.lantun.android.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milavan.lantun.android.component.cache.FileCache;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXChengYunTest {

    /**
     * The package the module looks for; the second call expects the started activity to belong to
     * it.
     */
    private static final String PACKAGE = "com.milavan.android.zyb";
    /**
     * The key under which the module caches its download id, read back by the test.
     */
    private static final String APK_URL = "https://downloads.example/publish/latest/app.apk";

    /**
     * Filled in callback order across all instances; code(index) reads from it.
     */
    private final List<Object> answers = new ArrayList<>();

    private WXSDKInstance instance(Activity activity) {
        WXSDKInstance instance = new WXSDKInstance(activity);
        // Only callbacks are recorded; events are ignored.
        instance.setBridgeListener(new WXSDKInstance.BridgeListener() {
            @Override
            public void onCallback(String callbackId, Object data, boolean keepAlive) {
                answers.add(data);
            }

            @Override
            public void onEvent(String ref, String type, JSONObject params, JSONObject domChanges) {
            }
        });
        return instance;
    }

    private String code(int index) {
        // Round-tripping through JSON turns whatever object the module returned into a JSONObject,
        // and getString gives "code" as text whether it was sent as a number or a string.
        return JSON.parseObject(JSON.toJSONString(answers.get(index))).getString("code");
    }

    @Test
    public void downloadsWhenMissingAndLaunchesWhenInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Removing any cached id makes the first call start a fresh download instead of reusing
        // one.
        FileCache.getInstance().remove(APK_URL);

        // Arguments are the serial "SN001" and the callback id "cb1".
        instance(activity).callModuleMethod("WXChengYun", "openChengYunApp", "[\"SN001\", \"cb1\"]");
        assertEquals("-1", code(0));
        Long downloadId = FileCache.getInstance().get(APK_URL, Long.class);
        assertNotNull(downloadId);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        // Installing the package alone is not enough: a MAIN/LAUNCHER filter on an activity is
        // what lets a launch intent resolve to it.
        pm.installPackage(info);
        ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        instance(activity).callModuleMethod("WXChengYun", "openChengYunApp", "[\"SN001\", \"cb2\"]");
        assertEquals("0", code(1));
        // Code "0" together with a started activity of the target package shows the installed
        // branch was taken.
        assertEquals(PACKAGE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
