/*
 * Stand-in for ACCS's client configuration: only the app key, which build() requires, is kept.
 */
package com.taobao.accs;

public class AccsClientConfig {

    private String mAppKey;

    public static class Builder {
        private final AccsClientConfig mConfig = new AccsClientConfig();

        public Builder setAppKey(String appKey) {
            mConfig.mAppKey = appKey;
            return this;
        }

        public Builder setConfigEnv(int configEnv) {
            // the stand-in needs no such setting
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            // the stand-in needs no such setting
            return this;
        }

        public Builder setTag(String tag) {
            // the stand-in needs no such setting
            return this;
        }

        public AccsClientConfig build() throws AccsException {
            if (mConfig.mAppKey == null || mConfig.mAppKey.isEmpty()) {
                throw new AccsException("appkey null");
            }
            return mConfig;
        }
    }
}
