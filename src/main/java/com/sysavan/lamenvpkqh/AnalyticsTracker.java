/*
 * Singleton that sends analytics to Firebase and to the Facebook app-events logger. Each backend
 * takes part only after its init method has run; until then calls to it are skipped without error.
 * logEvent also checks the analytics setting in AppHelper, while logScreenView checks only that
 * Firebase was initialised.
 */
package com.sysavan.lamenvpkqh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Static, unlike the Firebase field. With a single enum instance, both behave as one shared
     * logger.
     */
    private static AppEventsLogger facebookLogger;

    /**
     * Sends the standard Firebase screen_view event, with the activity's class name relative to
     * its package as screen_class.
     */
    public void logScreenView(Activity activity, String screenName) {
        if (this.firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("screen_class", activity.getLocalClassName());
            this.firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void initFirebase(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
    public void logEvent(Context context, String category, String action, String label) {
        if (AppHelper.INSTANCE.isAnalyticsEnabled(context)) {
            if (firebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("Action", action);
                params.putString("Label", label);
                // Firebase gets the category with spaces turned into underscores, e.g. "Facebook
                // Ads" becomes "Facebook_Ads", plus Action and Label parameters. Facebook gets the
                // raw category, with the action as the parameter key and the label as its value.
                firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), params);
            }
            if (facebookLogger != null) {
                Bundle params = new Bundle();
                params.putString(action, label);
                facebookLogger.logEvent(category, params);
            }
        }
    }
}
