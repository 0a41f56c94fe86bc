// Stand-in for the AdMob SDK's MediaContent (Google Mobile Ads, not served): the media of a native ad.
package com.google.android.gms.ads;

public interface MediaContent {
}
