/*
 * Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads, old API), which is not
 * served here. The AdMobPlugin sizes its views itself, so the sizes carry nothing.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
