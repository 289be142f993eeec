/*
 * Stand-in for com.tapjoy.TapjoyNotifier (Tapjoy SDK), which is not served here. Nothing in the
 * stand-in ever calls it back.
 */
package com.tapjoy;

public interface TapjoyNotifier {

    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
