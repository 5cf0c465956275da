// Stand-in for the shrunk Firebase analytics connector "fiam" listener wrapper (not served here).
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import app.analytics.AnalyticsBridge;
import app.measurement.MeasurementSdk;

/** Passes events from origins other than "fiam" to the listener as type 2, with the event name under "name". */
public final class d_2 {
    private final AnalyticsBridge.AnalyticsListener listener;

    public d_2(MeasurementSdk sdk, AnalyticsBridge.AnalyticsListener listener) {
        this.listener = listener;
        sdk.registerOnEventListener(this::onEvent);
    }

    private void onEvent(String origin, String name, Bundle params) {
        if ("fiam".equals(origin)) {
            return;
        }
        Bundle out = params == null ? new Bundle() : new Bundle(params);
        out.putString("name", name);
        listener.onEvent(2, out);
    }
}
