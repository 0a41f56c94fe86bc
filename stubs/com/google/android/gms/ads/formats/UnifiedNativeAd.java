// Stand-in for the old AdMob SDK's formats.UnifiedNativeAd (Google Mobile Ads before 20.0, not
// served): the assets of a loaded native ad. The stand-in loads none, so nothing implements it.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract String getAdvertiser();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
