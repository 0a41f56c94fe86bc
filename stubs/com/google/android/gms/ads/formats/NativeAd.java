// Stand-in for the old AdMob SDK's formats.NativeAd (Google Mobile Ads before 20.0, not served): holds only its Image type.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
