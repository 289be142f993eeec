/*
 * Stand-in for com.tapjoy.TapjoyVideoNotifier (Tapjoy SDK), which is not served here. Nothing in
 * the stand-in ever calls it back.
 */
package com.tapjoy;

public interface TapjoyVideoNotifier {

    void videoReady();

    void videoError(int statusCode);

    void videoComplete();
}
