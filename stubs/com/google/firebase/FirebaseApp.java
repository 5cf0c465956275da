// Stand-in for Firebase (not served here): FirebaseApp, the default app and its data-collection setting.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final boolean isDefault;
    private boolean dataCollectionDefaultEnabled = true;

    private FirebaseApp(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(true);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized; call initializeApp(Context) first.");
        }
        return defaultApp;
    }

    /** Whether this is the default app (isDefaultApp). */
    public boolean r() {
        return isDefault;
    }

    public synchronized boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }

    public synchronized void setDataCollectionDefaultEnabled(boolean enabled) {
        // This stub keeps the setting only in memory; Firebase persists it across app restarts.
        this.dataCollectionDefaultEnabled = enabled;
    }
}
