// Stand-in for Google UMP's ConsentForm (User Messaging Platform, not served): only its dismiss listener is used.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
