/*
 * Singleton that keeps one Facebook Audience Network interstitial and shows it on request. loadAd
 * destroys any previous ad and creates a new one from the placement id in string resources. Its
 * listener retries failed loads, logs clicks and dismissals, and reloads after dismissal unless
 * the user is ad-free. Consecutive load errors share AppState.facebookRetryCount, which a
 * successful load resets to zero; showAd reports whether an ad is loaded and shows it.
 */
package com.sysavan.lamenvpkqh;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.sysavan.AppState;
import com.sysavan.R;

public enum FacebookInterstitialManager {
    INSTANCE;

    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    public InterstitialAd interstitialAd;
    private final AppHelper settings = AppHelper.INSTANCE;

    public void loadAd(final Context context) {
        // Only one ad object stays live: the previous one is destroyed before the field is
        // replaced.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.rtrumpeBackw));
        InterstitialAdListener adListener = new InterstitialAdListener() {
            public void onError(Ad ad, AdError adError) {
                AppState.facebookRetryCount++;
                // The first and second consecutive errors each call loadAd again, creating a fresh
                // ad. The third raises the count to 3 and stops retrying until an onAdLoaded
                // resets it.
                if (AppState.facebookRetryCount < 3) {
                    loadAd(context);
                }
                tracker.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            public void onAdLoaded(Ad ad) {
                AppState.facebookRetryCount = 0;
            }

            public void onAdClicked(Ad ad) {
                tracker.logEvent(context, "Facebook Ads", "Interstitial", "Click");
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
                tracker.logEvent(context, "Facebook Ads", "Interstitial", "Closed");
                if (!settings.isAdFree(context)) {
                    // Reloads the same ad object instead of calling this manager's loadAd, so no
                    // new object is created here. Ad-free users skip the reload.
                    interstitialAd.loadAd();
                }
            }

        };
        InterstitialAd.InterstitialLoadAdConfig loadConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();
        interstitialAd.loadAd(loadConfig);

    }

    /**
     * Returns true for ad-free users after clearing the ad state. Returns false when there is no
     * ad object, it has not loaded, or show() reports false. Short-circuiting keeps a null ad from
     * being dereferenced.
     */
    public boolean showAd(Context context) {
        boolean adShown = true;
        if (settings.isAdFree(context)) {
            settings.setAdState(context, "");
        } else if (interstitialAd == null || !interstitialAd.isAdLoaded() || !interstitialAd.show()) {
            adShown = false;
        }
        return adShown;
    }
}
