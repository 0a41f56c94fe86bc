// Stand-in for the AdMob SDK's AdError (Google Mobile Ads, not served): an error code and message.
package com.google.android.gms.ads;

public class AdError {
    /**
     * Both arguments are dropped here; the SDK's AdError keeps them for getCode and getMessage.
     */
    public AdError(int code, String message) {
    }
}
