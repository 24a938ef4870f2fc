package com.apps.mobilehope.utilsAds;

import android.app.Activity;

/**
 * Stand-in for the maker's rewarded-video ads: only the members this app calls. The video is
 * always available and counts as watched as soon as the user starts it.
 */
public class AdsVideoUtils {
    private static AdsVideoUtils instance;
    private onVideoCompletedListener listener;

    public interface onVideoCompletedListener {
        void onRewardedLoadData();

        void onShowIconAdsListener(boolean isShow);
    }

    public static AdsVideoUtils getInstance() {
        if (instance == null) {
            instance = new AdsVideoUtils();
        }
        return instance;
    }

    public AdsVideoUtils initialize(Activity activity) {
        return this;
    }

    /** Keeps the listener for the next video and reports the video as available at once. */
    public void setRewardedCompleted(int iconRes, onVideoCompletedListener listener) {
        this.listener = listener;
        listener.onShowIconAdsListener(true);
    }

    /** The user starts the video: it completes with no ad shown. */
    public void loadVideoRewarded() {
        if (listener != null) {
            listener.onRewardedLoadData();
        }
    }

    public void removeVideoRewarded() {
        listener = null;
    }
}
