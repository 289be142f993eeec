/*
 * Stand-in for com.tapjoy.TapjoyFeaturedAppNotifier (Tapjoy SDK), which is not served here.
 * Nothing in the stand-in ever calls it back.
 */
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier {

    void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject);

    void getFeaturedAppResponseFailed(String error);
}
