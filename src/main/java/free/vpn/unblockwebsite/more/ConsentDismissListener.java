/*
 * Bridges the consent form's dismissal back to the splash screen: whether it closed normally or
 * with an error, ads are initialized and the app-open ad load starts.
 */
package free.vpn.unblockwebsite.more;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import free.vpn.unblockwebsite.MainApplication;

public class ConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final SplashActivity activity;
    public ConsentDismissListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
        MainApplication.initializeAds(activity);
        activity.loadAppOpenAd();
    }
}
