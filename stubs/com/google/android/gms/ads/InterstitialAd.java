/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads, old API), which is
 * not served here. It loads no ad, never calls its listener and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void show() {
    }
}
