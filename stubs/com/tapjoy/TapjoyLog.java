/*
 * Stand-in for com.tapjoy.TapjoyLog (Tapjoy SDK), which is not served here. It logs nothing.
 */
package com.tapjoy;

public class TapjoyLog {

    public static void enableLogging(boolean enable) {
    }
}
