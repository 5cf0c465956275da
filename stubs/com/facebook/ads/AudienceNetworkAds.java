// Stand-in for Facebook Audience Network (not served here): AudienceNetworkAds, the SDK start-up call.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static synchronized void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.i("AudienceNetworkAds", "initialized: plain ad service with no inventory");
        }
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }
}
