// Stand-in for Facebook Audience Network (not served here): AdOptionsView, the ad-choices icon of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    private final ImageView icon;

    /**
     * The ad and layout are ignored; this view only shows a fixed icon.
     */
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_dialog_info);
        addView(icon);
    }

    public void setIconColor(int color) {
        icon.setColorFilter(color);
    }

    /** There is only the one icon here, so it is shown either way. */
    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int sizeDp) {
        int px = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        icon.setLayoutParams(new LinearLayout.LayoutParams(px, px));
    }
}
