/*
 * Holds one lazily created shared instance carrying ad configuration and state flags; the private
 * constructor leaves getInstance as the only way to obtain it.
 */
package com.free.ads;

public class AdsManager {
    private String configUrl;
    private boolean isAppOpenLoading;
    private long lastAdShownTime;

    private boolean isInterLoading;
    private boolean isNativeLoading;
    private boolean isBannerLoading;
    private boolean isRewardLoading;
    private boolean isDebugMode;
    private boolean isPremium;

    private boolean isAdsDisabled;
    private boolean isConsentGiven;

    public String appKey = "YOUR_APP_KEY";
    public boolean isTestMode = false;

    private static AdsManager instance;

    private AdsManager() {

    }

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                // Checked again under the class lock so a thread that waited for the lock does not
                // build a second instance after another thread already created one.
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }



}
