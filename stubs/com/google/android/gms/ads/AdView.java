// Stand-in for the AdMob SDK's banner AdView (Google Mobile Ads, not served): an empty view whose
// loadAd reports "no fill" to its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The SDK needs the ad size and unit id set first; this stub does not.
     */
    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.postNoFill();
        }
    }
}
