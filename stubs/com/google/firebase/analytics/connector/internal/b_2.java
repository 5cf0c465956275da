// Stand-in for the shrunk Firebase analytics connector rules (not served here): which origins, user properties and events pass.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class b_2 {
    private static final List<String> ORIGINS = Arrays.asList("app", "fcm", "fiam", "fdl", "frc", "crash", "clx");
    private static final List<String> CAMPAIGN_ORIGINS = Arrays.asList("fcm", "fiam", "fdl");
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};
    private static final int MAX_USER_PROPERTY_NAME_LENGTH = 24;

    private b_2() {
    }

    /** Whether the origin is one of the known ones. */
    public static boolean f(String origin) {
        return origin != null && ORIGINS.contains(origin);
    }

    /** Whether the user property may be set from that origin. */
    public static boolean g(String origin, String name) {
        if (name == null || name.isEmpty() || isReserved(name) || name.length() > MAX_USER_PROPERTY_NAME_LENGTH) {
            return false;
        }
        return !"fcm".equals(origin) || "_ln".equals(name);
    }

    /** Whether every parameter key is free to use. */
    public static boolean d(String name, Bundle params) {
        if (params == null) {
            return true;
        }
        for (String key : params.keySet()) {
            if (isReserved(key)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the event may be logged from that origin. */
    public static boolean c(String origin, String name, Bundle params) {
        if (name == null || name.isEmpty() || isReserved(name)) {
            return false;
        }
        return !"_cmp".equals(name) || CAMPAIGN_ORIGINS.contains(origin);
    }

    /** Adjusts the parameters in place: engagement events from "clx" are marked as realtime ("_r" = 1). */
    public static void b(String origin, String name, Bundle params) {
        if ("clx".equals(origin) && "_ae".equals(name) && params != null) {
            params.putLong("_r", 1L);
        }
    }

    private static boolean isReserved(String name) {
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
