/*
 * Stand-in for UT's hit builders: a control hit is a map of the page, the control and its
 * properties.
 */
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

    public static final String FIELD_PAGE = "PAGE";
    public static final String FIELD_EVENT_ID = "EVENTID";
    public static final String FIELD_ARG1 = "ARG1";

    public static class UTControlHitBuilder {
        private final Map<String, String> mHit = new HashMap<>();

        public UTControlHitBuilder(String controlName) {
            mHit.put(FIELD_EVENT_ID, "2101");
            mHit.put(FIELD_ARG1, controlName);
        }

        public UTControlHitBuilder(String pageName, String controlName) {
            this(controlName);
            mHit.put(FIELD_PAGE, pageName);
        }

        public UTControlHitBuilder setProperty(String key, String value) {
            if (key != null) {
                mHit.put(key, value);
            }
            return this;
        }

        public UTControlHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                mHit.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }
}
