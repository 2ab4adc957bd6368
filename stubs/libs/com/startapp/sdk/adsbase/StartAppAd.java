// Stand-in for the StartApp ad SDK (no registry here serves it): shows no ad, only lets the app's calls run.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public enum AdMode { REWARDED_VIDEO }

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode mode) {
    }

    public static boolean showAd(Context context) {
        return false;
    }

    public void disableAutoInterstitial() {
    }
}
