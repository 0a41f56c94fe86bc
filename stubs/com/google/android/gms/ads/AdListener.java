// Stand-in for the AdMob SDK's AdListener (Google Mobile Ads, not served), with both the old
// onAdFailedToLoad(int) and the new onAdFailedToLoad(LoadAdError). Every method is a no-op for callers to override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    /** Reports "no fill" (code 3) through both failure callbacks, on the main looper. */
    void postNoFill() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            onAdFailedToLoad(3);
            onAdFailedToLoad(new LoadAdError(3, "No fill."));
        });
    }
}
