// Stand-in for the AdMob SDK's OnInitializationCompleteListener (Google Mobile Ads, not served).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
