// Stand-in for Facebook Audience Network (not served here): NativeAd, a native ad with a media view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView,
                                           List<View> clickableViews) {
        // Only the view is kept; the media, icon and clickable views are ignored.
        registeredView = view;
    }
}
