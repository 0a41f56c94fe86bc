// Stand-in for the AdMob SDK's LoadAdError (Google Mobile Ads, not served): why a load failed.
// The stand-in only ever reports code 3, "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
