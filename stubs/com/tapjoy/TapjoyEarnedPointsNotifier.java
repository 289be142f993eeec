/*
 * Stand-in for com.tapjoy.TapjoyEarnedPointsNotifier (Tapjoy SDK), which is not served here.
 * Nothing in the stand-in ever calls it back.
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {

    void earnedTapPoints(int amount);
}
