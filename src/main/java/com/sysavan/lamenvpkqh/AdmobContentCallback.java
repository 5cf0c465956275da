package com.sysavan.lamenvpkqh;

import com.sysavan.QuarterBreas;

import k3.j_2;

class AdmobContentCallback extends j_2 {
    final AdmobLoadCallback loadCallback;

    AdmobContentCallback(AdmobLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void b() {
        loadCallback.manager.interstitialAd = null;
        loadCallback.manager.tracker.logEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        loadCallback.manager.loadInterstitial(loadCallback.context, loadCallback.adUnitId);
    }

    @Override
    public void c(k3.a_2 adError) {
        loadCallback.manager.interstitialAd = null;
        QuarterBreas.admobAdLoaded = false;
        QuarterBreas.admobRetryCount++;
        if (QuarterBreas.admobRetryCount < 3) {
            loadCallback.manager.loadInterstitial(loadCallback.context, loadCallback.adUnitId);
        }
        loadCallback.manager.tracker.logEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError.toString());
    }

    @Override
    public void e() {
    }
}
