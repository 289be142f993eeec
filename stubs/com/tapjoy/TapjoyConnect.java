/*
 * Stand-in for com.tapjoy.TapjoyConnect (Tapjoy SDK), which is not served here.
 * requestTapjoyConnect creates the instance; nothing is ever awarded, spent or reported, no
 * notifier is ever called back and the offer wall shows nothing.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {

    private static TapjoyConnect instance = null;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, String> flags) {
        instance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
    }

    public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
    }

    public void getTapPoints(TapjoyNotifier notifier) {
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
    }

    public void showOffers() {
    }

    public void showFeaturedAppFullScreenAd() {
    }

    public void sendShutDownEvent() {
    }

    public void enableBannerAdAutoRefresh(boolean enable) {
    }
}
