/*
 * Stand-in for ACCS's client configuration.
 */
package com.taobao.accs;

public class AccsClientConfig {

    private String mAppKey;
    private int mConfigEnv;
    private boolean mKeepAlive;
    private String mTag;

    public String getAppKey() {
        return mAppKey;
    }

    public String getTag() {
        return mTag;
    }

    public static class Builder {
        private final AccsClientConfig mConfig = new AccsClientConfig();

        public Builder setAppKey(String appKey) {
            mConfig.mAppKey = appKey;
            return this;
        }

        public Builder setConfigEnv(int configEnv) {
            mConfig.mConfigEnv = configEnv;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            mConfig.mKeepAlive = keepAlive;
            return this;
        }

        public Builder setTag(String tag) {
            mConfig.mTag = tag;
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
