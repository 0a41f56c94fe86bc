// Stand-in for the AdMob SDK's AdSize (Google Mobile Ads, not served): a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public AdSize(int width, int height) {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 50 dp here; the SDK works it out from the device and width.
        return new AdSize(width, 50);
    }
}
