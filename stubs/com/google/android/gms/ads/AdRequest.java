/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads, old API), which is not
 * served here. It carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
