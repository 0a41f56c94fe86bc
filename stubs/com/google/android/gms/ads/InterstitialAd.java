// Stand-in for the old AdMob SDK's InterstitialAd (Google Mobile Ads before 20.0, not served): never loaded.
package com.google.android.gms.ads;

public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
