package com.sysavan.lamenvpkqh;

import android.content.Context;
import android.location.Location;

import com.sysavan.QuarterBreas;

import k3.e_2;

public enum AdmobInterstitialManager {
    hskirtGloriou;

    final AnalyticsTracker tracker = AnalyticsTracker.hskirtGloriou;
    public t3.a_2 interstitialAd;
    private boolean adShown;
    private final AppHelper settings = AppHelper.hskirtGloriou;

    public synchronized boolean showInterstitial(Context context, e.b_2 callback) {
        if (settings.isAdFree(context)) {
            settings.setAdState(context, "");
        } else if (interstitialAd != null && QuarterBreas.admobAdLoaded) {
            adShown = true;
            interstitialAd.d(callback);
        }
        return adShown;
    }

    public void loadInterstitial(Context context, String interstitialId) {
        e_2.a_2 requestBuilder = new e_2.a_2();
        Location lastLocation = QuarterBreas.lastLocation;
        if (lastLocation != null) {
            requestBuilder.d(lastLocation);
        }
        t3.a_2.a(context, interstitialId, requestBuilder.c(), new AdmobLoadCallback(this, context, interstitialId));
    }
}
