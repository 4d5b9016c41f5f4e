package com.milavan.android.dynamic.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.android.dynamic.weex.WeexManager;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKInstance;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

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

    @Test
    public void barCodeAndQrCodeDecodeToTheirContent() throws Exception {
        instance.callModuleMethod("WXBarCode", "createQrCode", "[{content:'LT-QR-1',width:200,height:200},'q']");
        assertEquals("LT-QR-1", decode(js.answer("q").getString("data")));
        instance.callModuleMethod("WXBarCode", "createBarcode", "[{content:'LT12345',width:400,height:120},'b']");
        assertEquals("LT12345", decode(js.answer("b").getString("data")));
    }

    private static String decode(String path) throws Exception {
        assertTrue(path.startsWith("path://"));
        BufferedImage image = ImageIO.read(new File(path.substring("path://".length())));
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        return new MultiFormatReader().decode(bitmap).getText();
    }

    @Test
    public void naviAnswersAtOnce() {
        instance.callModuleMethod("WXNavi", "naviTo", "[120.1,30.2,'n']");
        assertTrue(js.answer("n").getBooleanValue("success"));
    }
}
