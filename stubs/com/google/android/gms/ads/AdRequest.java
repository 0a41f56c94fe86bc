// Stand-in for the AdMob SDK's AdRequest (Google Mobile Ads, not served): a request with nothing to send.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        /**
         * The bundle is dropped here; the SDK sends it with the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
