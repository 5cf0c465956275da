// Stand-in for Facebook Audience Network (not served here): InterstitialAd; with no inventory every load answers NO_FILL through onError.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        loadAd();
    }

    /** Loads again with the last listener; answers later on the main looper with NO_FILL. */
    public void loadAd() {
        if (destroyed) {
            return;
        }
        mainHandler.post(() -> {
            InterstitialAdListener current = listener;
            if (!destroyed && current != null) {
                current.onError(this, AdError.NO_FILL);
            }
        });
    }

    /** No inventory: nothing ever loads. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing was loaded, so there is nothing to show. */
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public static final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static final class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
