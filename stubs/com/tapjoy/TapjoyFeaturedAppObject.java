/*
 * Stand-in for com.tapjoy.TapjoyFeaturedAppObject (Tapjoy SDK), which is not served here. Never
 * made by the stand-in.
 */
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}
