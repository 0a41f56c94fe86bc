// Stand-in for the AdMob SDK's FullScreenContentCallback (Google Mobile Ads, not served): no-op
// callbacks for callers to override. No full-screen ad is ever shown, so none is called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
