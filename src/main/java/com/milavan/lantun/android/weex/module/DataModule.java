/*
 * Lets Weex scripts set the shared BackPageHelper.sCanBack flag through saveCanBack.
 */
package com.milavan.lantun.android.weex.module;

import com.milavan.lantun.android.module.homepage.BackPageHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class DataModule extends WXModule {


    @JSMethod
    public void saveCanBack(boolean canBack) {
        BackPageHelper.sCanBack = canBack;
    }
}
