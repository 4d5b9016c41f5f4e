/*
 * Stand-in for WindVane's SDK entry point (Alibaba's hybrid H5 container). It keeps the start-up
 * settings; the container itself is the plain stand-in of this package.
 */
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;

public class WindVaneSDK {
    private static boolean sLogOpen;
    private static EnvEnum sEnvMode = EnvEnum.ONLINE;
    private static Context sContext;
    private static WVAppParams sParams;

    public static void openLog(boolean open) {
        sLogOpen = open;
    }

    public static void setEnvMode(EnvEnum envMode) {
        sEnvMode = envMode;
    }

    public static void init(Context context, WVAppParams params) {
        sContext = context;
        sParams = params;
    }
}
