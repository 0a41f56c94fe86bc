/*
 * Single callback InterAds fires after a shown interstitial closes or fails to show.
 */
package com.free.ads;

public interface InterAdsListener {
    void onAdDismiss();
}
