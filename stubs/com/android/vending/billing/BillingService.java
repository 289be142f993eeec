/*
 * Stand-in for Google Play in-app billing (the com.android.vending.billing service), which is not
 * served here. Every purchase answers unpaid. Only test code sets paid; the app never does.
 */
package com.android.vending.billing;

public class BillingService {

    /** Set only by tests. */
    public static boolean paid = false;

    /** Asks to buy the item; true if it is paid. */
    public static boolean purchase(String item) {
        return paid;
    }
}
