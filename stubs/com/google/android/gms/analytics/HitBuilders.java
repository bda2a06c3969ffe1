// Stand-in for Google Analytics: hit builders that build empty hits.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        public EventBuilder setAction(String action) {
            return this;
        }

        /**
         * Returns an empty map here, unlike the real SDK, whose hit holds the parameters that were
         * set.
         */
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
