// Stand-in for Google's User Messaging Platform (consent for an ad service; no registry here serves it): ConsentDebugSettings.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
    /**
     * Only EEA here; UMP also defines DEBUG_GEOGRAPHY_DISABLED as 0.
     */
    public @interface DebugGeography {
        int DEBUG_GEOGRAPHY_EEA = 1;
    }

    final List<String> testDeviceHashedIds = new ArrayList<>();
    int debugGeography;

    public static class Builder {
        private final ConsentDebugSettings settings = new ConsentDebugSettings();

        public Builder(Context context) {
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            settings.testDeviceHashedIds.add(hashedId);
            return this;
        }

        public Builder setDebugGeography(int debugGeography) {
            settings.debugGeography = debugGeography;
            return this;
        }

        public ConsentDebugSettings build() {
            return settings;
        }
    }
}
