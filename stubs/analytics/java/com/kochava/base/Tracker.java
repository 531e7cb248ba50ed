// Stand-in for the Kochava tracker (com.kochava.base), which no registry here serves:
// events are only logged.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public final class Tracker {
    private static final String TAG = "Kochava";

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
        Log.d(TAG, "configure appGuid=" + configuration.appGuid);
    }

    public static void sendEvent(Event event) {
        Log.d(TAG, "event type " + event.eventType);
    }

    public static class Configuration {
        private String appGuid;

        /**
         * The context is ignored here, while the Kochava SDK uses it when configure starts
         * tracking.
         */
        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }
    }

    public static class Event {
        private final int eventType;

        public Event(int eventType) {
            this.eventType = eventType;
        }
    }
}
