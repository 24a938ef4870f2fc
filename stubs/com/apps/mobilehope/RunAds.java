package com.apps.mobilehope;

import android.content.Context;

/**
 * Stand-in for the maker's ad library: only the members this app calls. Shows no ads.
 */
public class RunAds {
    private static RunAds instance;

    public static RunAds instance() {
        if (instance == null) {
            instance = new RunAds();
        }
        return instance;
    }

    /** The ad library's display name; nothing uses it here. */
    public RunAds setTextAssets(String text) {
        return this;
    }

    /** Starts the ad service: there is none. */
    public void RunAds(Context context) {
    }

    /** Would show an interstitial ad: shows nothing. */
    public void showAdsI(Context context) {
    }
}
