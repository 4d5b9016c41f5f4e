// Stand-in for the Weex SDK (a renderer, not rebuilt here): the engine's start-up settings.
package com.taobao.weex;

import com.taobao.weex.performance.IApmGenerator;

public class InitConfig {
    IApmGenerator apmGenerater;

    public static class Builder {
        private final InitConfig mConfig = new InitConfig();

        public Builder setApmGenerater(IApmGenerator generator) {
            mConfig.apmGenerater = generator;
            return this;
        }

        public InitConfig build() {
            return mConfig;
        }
    }
}
