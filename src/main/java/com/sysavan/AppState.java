package com.sysavan;

import android.location.Location;

/**
 * State shared by the whole process: one field for each value.
 */
public final class AppState {
    /** Label read from the preference "qchamberBzfao", handed to the text helpers. */
    public static String processLabel = "DEFAULT";
    /** Last known location, handed to the ad requests. */
    public static Location lastLocation;
    /**
     * Both set to true together by AppHelper.initAds once the two ad SDKs were asked to start.
     */
    public static boolean admobEnabled, facebookEnabled;
    /** The ad SDKs (primary) and the analytics SDKs (secondary) were started. */
    public static boolean primaryInitDone, secondaryInitDone;
    /**
     * Set by AppHelper.initServices and AppHelper.initAppState, each at the end of its own run.
     */
    public static boolean servicesInitialized, appStateInitialized;
    /** The database is ready: set by BibleDatabase, polled by the splash. */
    public static boolean setupCompleted;
    /** 0 while the splash runs, 1 once it stopped. */
    public static int lifecycleState;
    public static boolean splashStarted;
    public static int pageIndex, counter, verseScreenCount, exitPromptCounter;
    public static boolean admobAdLoaded;
    public static int admobRetryCount, facebookRetryCount;

    /**
     * Only static fields; never instantiated.
     */
    private AppState() {
    }
}
