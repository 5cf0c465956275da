// Stand-in for the shrunk Firebase measurement client (not served here): the one client per process, holding its MeasurementSdk.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import app.measurement.MeasurementSdk;

public final class x2_2 {
    private static x2_2 instance;

    private final MeasurementSdk sdk;

    private x2_2(boolean measurementEnabled) {
        this.sdk = new MeasurementSdk(measurementEnabled);
    }

    /** Returns the process's client, made on first call with measurement on unless params turn it off. */
    public static synchronized x2_2 u(Context context, String a, String b, String c, Bundle params) {
        if (instance == null) {
            boolean enabled = params == null || params.getBoolean("dataCollectionDefaultEnabled", true);
            instance = new x2_2(enabled);
        }
        return instance;
    }

    public MeasurementSdk r() {
        return sdk;
    }
}
