/*
 * Handles the end of a shown AdMob interstitial. It clears the manager's held ad, logs the
 * outcome, and starts the next load through the manager, using the context and ad unit id kept by
 * the AdmobLoadCallback that created it. A failed show counts toward the same AppState retry
 * counter as load failures.
 */
package com.sysavan.lamenvpkqh;

import com.sysavan.AppState;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AdmobContentCallback extends FullScreenContentCallback {
    final AdmobLoadCallback loadCallback;

    AdmobContentCallback(AdmobLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.interstitialAd = null;
        loadCallback.manager.tracker.logEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        loadCallback.manager.loadInterstitial(loadCallback.context, loadCallback.adUnitId);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        loadCallback.manager.interstitialAd = null;
        AppState.admobAdLoaded = false;
        AppState.admobRetryCount++;
        // Load failures raise the same counter. Once it reaches 3, no reload starts until a
        // successful load resets it to zero.
        if (AppState.admobRetryCount < 3) {
            loadCallback.manager.loadInterstitial(loadCallback.context, loadCallback.adUnitId);
        }
        loadCallback.manager.tracker.logEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError.toString());
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}
