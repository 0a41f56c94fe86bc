// Stand-in for the AdMob SDK's InitializationStatus (Google Mobile Ads, not served).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
