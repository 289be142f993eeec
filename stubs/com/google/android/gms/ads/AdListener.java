/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, old API), which is not
 * served here. No stand-in ad ever calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
