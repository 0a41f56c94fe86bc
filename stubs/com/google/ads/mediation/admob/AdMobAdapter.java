// Stand-in for AdMob's mediation AdMobAdapter (Google Mobile Ads, not served): named only as the
// key of network extras in an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
