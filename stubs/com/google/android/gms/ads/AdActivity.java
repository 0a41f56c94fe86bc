// Stand-in for the AdMob SDK's AdActivity (Google Mobile Ads, not served): the screen full-screen ads run in.
// No ad is ever shown here, so it is an empty Activity the code can test with instanceof.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
