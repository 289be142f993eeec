/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads, old API), which is not
 * served here. An empty view: it loads no ad and never calls its listener, so the AdMobPlugin
 * keeps showing its own placeholder from the assets.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
