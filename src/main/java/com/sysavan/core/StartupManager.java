package com.sysavan.core;

import android.content.Context;

import com.sysavan.R;
import com.sysavan.lamenvpkqh.AdmobInterstitialManager;
import com.sysavan.lamenvpkqh.AppHelper;
import com.sysavan.lamenvpkqh.FacebookInterstitialManager;

/**
 * Startup work of the app: loads the interstitial ads that the reader and the exit dialog show.
 */
public final class StartupManager {
    private static final StartupManager instance = new StartupManager();

    private StartupManager() {
    }

    public static StartupManager getInstance() {
        return instance;
    }

    /**
     * Loads both networks' interstitials up front so either can be shown later; nothing loads once
     * the ads were bought.
     */
    public void init(Context context) {
        if (AppHelper.INSTANCE.canShowAds(context)) {
            AdmobInterstitialManager.INSTANCE.loadInterstitial(context, context.getString(R.string.admob_interstitial));
            FacebookInterstitialManager.INSTANCE.loadAd(context);
        }
    }
}
