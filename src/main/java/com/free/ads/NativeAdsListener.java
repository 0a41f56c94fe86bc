/*
 * NativeAds calls onAdLoaded before drawing a new ad and onAdLoadFalse when loading stops.
 */
package com.free.ads;

public interface NativeAdsListener {
    void onAdLoaded();
    void onAdLoadFalse();
}
