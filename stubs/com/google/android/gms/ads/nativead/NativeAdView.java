// Stand-in for Google Mobile Ads (not served here): NativeAdView, the layout that holds a native ad's asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        this.headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        this.bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    /**
     * Only stores the ad; no asset views are bound and no clicks or impressions are tracked.
     */
    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
    }

    /** Lets go of the ad and the asset views; the ad itself is destroyed by its owner. */
    public void destroy() {
        nativeAd = null;
        headlineView = null;
        bodyView = null;
        callToActionView = null;
    }
}
