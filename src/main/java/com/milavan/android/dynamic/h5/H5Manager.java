/*
 * Runs the one-time setup of the H5 container. It first stores the Application and user agent in
 * GlobalHolder, which other code reads later; for example, ToneManager.load takes its context from
 * GlobalHolder.getApplication(). It then registers JS bridge plugins and embedded native views
 * with WindVane. Pages reach them by the string names given here, so renaming one breaks every
 * page still using the old name. initialize must run before any H5 page or GlobalHolder reader is
 * used.
 */
package com.milavan.android.dynamic.h5;

import android.app.Application;
import android.taobao.windvane.embed.WVEVManager;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.h5.embed.H5CameraScanView;
import com.milavan.android.dynamic.h5.embed.H5MapView;
import com.milavan.android.dynamic.h5.embed.H5SlideView;
import com.milavan.android.dynamic.h5.plugin.ApplicationInfoPlugin;
import com.milavan.android.dynamic.h5.plugin.MtopWVPlugin;
import com.milavan.android.dynamic.h5.plugin.NaviPlugin;
import com.milavan.android.dynamic.h5.plugin.PhonePlugin;
import com.milavan.android.dynamic.h5.plugin.RouterPlugin;
import com.milavan.android.dynamic.h5.plugin.WebAppInterface;
import com.milavan.tmsx.middleware.utils.LogUtil;

public class H5Manager {

    private static final String TAG = "H5Manager";

    public static void initialize(Application application, String userAgent) {
        LogUtil.i(TAG, "initialize start");
        // 保存全局数据
        GlobalHolder.setApplication(application);
        GlobalHolder.setUserAgent(userAgent);

        // 在h5容器需要用到的JsBridge插件
        WVPluginManager.registerPlugin("MyMtopWVPlugin", MtopWVPlugin.class);
        WVPluginManager.registerPlugin("MyWebAppInterface", WebAppInterface.class);
        WVPluginManager.registerPlugin("MyNaviWVPlugin", NaviPlugin.class);
        WVPluginManager.registerPlugin("PhonePlugin", PhonePlugin.class);
        WVPluginManager.registerPlugin("LTWVPApplicationInfoReader", ApplicationInfoPlugin.class);
        WVPluginManager.registerPlugin("RouterPlugin", RouterPlugin.class);

        // The name is the embed type an H5 page uses to place this native view inside the page.
        WVEVManager.registerEmbedView("cameraScanView", H5CameraScanView.class, true);
        WVEVManager.registerEmbedView("slideView", H5SlideView.class, true);
        WVEVManager.registerEmbedView("mapView", H5MapView.class, true);
        LogUtil.i(TAG, "initialize end");
    }

}
