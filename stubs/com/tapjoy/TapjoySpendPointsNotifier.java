/*
 * Stand-in for com.tapjoy.TapjoySpendPointsNotifier (Tapjoy SDK), which is not served here.
 * Nothing in the stand-in ever calls it back.
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {

    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
