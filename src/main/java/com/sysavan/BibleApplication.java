package com.sysavan;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

public class BibleApplication extends Application {
    private static BibleApplication instance;
    private int count;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance and getAppContext read this field; called before onCreate ran, they see
        // null.
        instance = this;
        // On a device the Facebook SDK starts itself through its own provider, which is not merged here
        FacebookSdk.sdkInitialize(this);
    }

    public static BibleApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** Counts the calls, for the frequency of the interstitial ads. */
    public int nextCount() {
        // Pre-increment, so the first call returns 1; the count starts again with each process.
        return ++count;
    }
}
