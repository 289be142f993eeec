/*
 * Stand-in for com.tapjoy.TapjoyAwardPointsNotifier (Tapjoy SDK), which is not served here.
 * Nothing in the stand-in ever calls it back.
 */
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {

    void getAwardPointsResponse(String currencyName, int pointTotal);

    void getAwardPointsResponseFailed(String error);
}
