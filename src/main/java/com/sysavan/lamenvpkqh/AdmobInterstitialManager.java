/*
 * Singleton that holds at most one loaded AdMob interstitial and shows it on request.
 * loadInterstitial starts an asynchronous load. Its AdmobLoadCallback stores the result in
 * interstitialAd and sets AppState.admobAdLoaded. showInterstitial shows the ad only when both are
 * present, and the attached content callbacks clear the field and reload afterwards.
 */
package com.sysavan.lamenvpkqh;

import android.content.Context;
import android.location.Location;

import com.sysavan.AppState;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public enum AdmobInterstitialManager {
    INSTANCE;

    final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    /**
     * Written by AdmobLoadCallback and AdmobContentCallback, not only by this class.
     */
    public InterstitialAd interstitialAd;
    private boolean adShown;
    private final AppHelper settings = AppHelper.INSTANCE;

    /**
     * Returns true only when show() was called. For ad-free users it clears the ad state instead
     * and returns false. adShown is reset on every call, so an earlier result never leaks through.
     */
    public synchronized boolean showInterstitial(Context context, AppCompatActivity activity) {
        adShown = false;
        if (settings.isAdFree(context)) {
            settings.setAdState(context, "");
        } else if (interstitialAd != null && AppState.admobAdLoaded) {
            adShown = true;
            interstitialAd.show(activity);
        }
        return adShown;
    }

    public void loadInterstitial(Context context, String interstitialId) {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // Location is attached only when one was stored earlier; otherwise the request goes out
        // without it.
        Location lastLocation = AppState.lastLocation;
        if (lastLocation != null) {
            requestBuilder.setLocation(lastLocation);
        }
        InterstitialAd.load(context, interstitialId, requestBuilder.build(), new AdmobLoadCallback(this, context, interstitialId));
    }
}
