package com.sysavan.lamenvpkqh;

import android.content.Context;

import com.sysavan.QuarterBreas;

import k3.k_2;

class AdmobLoadCallback extends t3.b_2 {
    final AdmobInterstitialManager manager;
    final Context context;
    final String adUnitId;

    AdmobLoadCallback(AdmobInterstitialManager manager, Context context, String adUnitId) {
        this.manager = manager;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void a(k_2 loadAdError) {
        manager.interstitialAd = null;
        QuarterBreas.admobAdLoaded = false;
        QuarterBreas.admobRetryCount++;
        // Retry loading at most a few times
        if (QuarterBreas.admobRetryCount < 3) {
            manager.loadInterstitial(context, adUnitId);
        }
        manager.tracker.logEvent(context, "Admob", "Interstitial", "Failed: " + loadAdError.toString());
    }

    @Override
    public void b(t3.a_2 interstitialAd) {
        QuarterBreas.admobAdLoaded = true;
        manager.interstitialAd = interstitialAd;
        interstitialAd.b(new AdmobContentCallback(this));
    }
}
