/*
 * Receives the result of one AdMob interstitial load and writes it into the manager and AppState.
 * On success it stores the ad, marks it loaded, resets the retry count and attaches an
 * AdmobContentCallback that reaches back through this object for later reloads. On failure it
 * clears the ad and reloads while the shared counter stays below 3.
 */
package com.sysavan.lamenvpkqh;

import android.content.Context;

import com.sysavan.AppState;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AdmobLoadCallback extends InterstitialAdLoadCallback {
    final AdmobInterstitialManager manager;
    final Context context;
    final String adUnitId;

    AdmobLoadCallback(AdmobInterstitialManager manager, Context context, String adUnitId) {
        this.manager = manager;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        manager.interstitialAd = null;
        AppState.admobAdLoaded = false;
        // Example: starting from 0, the first and second consecutive failures raise the count to 1
        // and 2 and each starts a reload. The third makes it 3, and loading stops.
        AppState.admobRetryCount++;
        // Retry loading at most a few times
        if (AppState.admobRetryCount < 3) {
            manager.loadInterstitial(context, adUnitId);
        }
        manager.tracker.logEvent(context, "Admob", "Interstitial", "Failed: " + loadAdError.toString());
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        AppState.admobAdLoaded = true;
        AppState.admobRetryCount = 0;
        manager.interstitialAd = interstitialAd;
        // The content callback reads manager, context and adUnitId from this object, so a reload
        // after dismissal targets the same ad unit.
        interstitialAd.setFullScreenContentCallback(new AdmobContentCallback(this));
    }
}
