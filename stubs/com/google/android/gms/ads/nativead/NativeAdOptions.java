// Stand-in for the AdMob SDK's NativeAdOptions (Google Mobile Ads, not served): options for a load that finds no ad.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    public static class Builder {
        /**
         * The placement is dropped here; the SDK uses it for the AdChoices icon.
         */
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
