package com.milavan.android.dynamic.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.android.dynamic.weex.WeexManager;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXModulesTest {
    private final JsRecorder js = new JsRecorder();
    private WXSDKInstance instance;

    @Before
    public void setUp() {
        LogUtil.initialize("test");
        Application app = RuntimeEnvironment.getApplication();
        WeexManager.initialize(app, "LT", "tmsx", null);
        instance = new WXSDKInstance(app);
        instance.setBridgeListener(js);
    }

    @Test
    public void storageSetsGetsAndRemoves() {
        instance.callModuleMethod("WXLog", "debug", "['page','hello']");
        instance.callModuleMethod("WXStorage", "setItem", "['k','v','1']");
        assertTrue(js.answer("1").getBooleanValue("success"));
        instance.callModuleMethod("WXStorage", "getItem", "['k','2']");
        assertEquals("v", js.answer("2").getString("data"));
        instance.callModuleMethod("WXStorage", "removeItem", "['k','3']");
        instance.callModuleMethod("WXStorage", "getItem", "['k','4']");
        assertFalse(js.answer("4").getBooleanValue("success"));
        assertEquals("-1", js.answer("4").getString("code"));
        instance.callModuleMethod("WXStorage", "setItem", "['k','','5']");
        assertFalse(js.answer("5").getBooleanValue("success"));
    }
}
