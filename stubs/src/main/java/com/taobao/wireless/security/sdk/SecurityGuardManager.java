/*
 * Stand-in for SecurityGuard (Alibaba's key store and signing SDK). Plain stand-in: the static
 * data store answers app keys and extra data from settings instead of an encrypted image.
 */
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager {

    private static final SecurityGuardManager sInstance = new SecurityGuardManager();
    private static final Initializer sInitializer = new Initializer();

    public static Initializer getInitializer() {
        return sInitializer;
    }

    public static SecurityGuardManager getInstance(Context context) {
        return sInstance;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            /**
             * System property securityguard.appkey.N, else "appkeyN".
             */
            @Override
            public String getAppKeyByIndex(int index) {
                return System.getProperty("securityguard.appkey." + index, "appkey" + index);
            }

            /**
             * System property securityguard.extra.KEY, else null.
             */
            @Override
            public String getExtraData(String key) {
                return System.getProperty("securityguard.extra." + key);
            }
        };
    }

    public static class Initializer {
        public int initialize(Context context) {
            return 0;
        }
    }
}
