/*
 * Stand-in for com.facebook.android.SharingActivity (the Facebook posting screen), which is not
 * served here. It posts nothing and finishes with RESULT_CANCELED, so no share award is given.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class SharingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
