// Stand-in for the shrunk Firebase analytics connector "crash"/"clx" listener wrapper (not served here).
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import app.analytics.AnalyticsBridge;
import app.measurement.MeasurementSdk;

/** Passes every event's parameters to the listener as type 1. */
public final class f_2 {
    private final AnalyticsBridge.AnalyticsListener listener;

    public f_2(MeasurementSdk sdk, AnalyticsBridge.AnalyticsListener listener) {
        this.listener = listener;
        sdk.registerOnEventListener(this::onEvent);
    }

    private void onEvent(String origin, String name, Bundle params) {
        listener.onEvent(1, params == null ? new Bundle() : new Bundle(params));
    }
}
