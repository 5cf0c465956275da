// Stand-in for Facebook Audience Network (not served here): NativeAdBase; with no inventory every load answers NO_FILL through onError.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class NativeAdBase implements Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private boolean destroyed;
    View registeredView;

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /** Answers later on the main looper with NO_FILL. */
    public void loadAd(NativeLoadAdConfig config) {
        if (destroyed) {
            return;
        }
        NativeAdListener listener = config.listener;
        // This stub never calls onAdLoaded, unlike the Audience Network SDK, which requests an ad
        // over the network and reports a fill when one is served.
        mainHandler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public void unregisterView() {
        registeredView = null;
    }

    /** Nothing is ever loaded, so there is no advertiser, body or call to action. */
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    @Override
    public void destroy() {
        destroyed = true;
        registeredView = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static final class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
