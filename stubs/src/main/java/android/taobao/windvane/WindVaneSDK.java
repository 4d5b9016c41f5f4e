/*
 * Stand-in for WindVane's SDK entry point (Alibaba's hybrid H5 container). It ignores the
 * start-up settings; the container itself is the plain stand-in of this package.
 */
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;

public class WindVaneSDK {

    public static void openLog(boolean open) {
    }

    public static void setEnvMode(EnvEnum envMode) {
    }

    public static void init(Context context, WVAppParams params) {
    }
}
