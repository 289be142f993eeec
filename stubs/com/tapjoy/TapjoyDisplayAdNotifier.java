/*
 * Stand-in for com.tapjoy.TapjoyDisplayAdNotifier (Tapjoy SDK), which is not served here. Nothing
 * in the stand-in ever calls it back.
 */
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {

    void getDisplayAdResponse(View adView);

    void getDisplayAdResponseFailed(String error);
}
