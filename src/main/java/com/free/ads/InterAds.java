/*
 * Loads and shows one AdMob interstitial through a fallback chain of up to three ad unit IDs.
 * loadAds turns the comma-separated priority into listPriority and resets position. switchLoadAds
 * stops under ad-free mode or past the list end; otherwise it starts the chain at admobId, whose
 * links fall through to admobIdMore1 and admobIdMore2, and only a failure at the last link
 * advances position and re-enters switchLoadAds. The loaded ad waits in admobInter until showAds
 * displays it; closing or failing to show clears it, tells the listener and, with auto reload,
 * restarts from position 0.
 */
package com.free.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AdsConstants;
import unnamed.AnalyticsInitializer;

public class InterAds {
    private String admobId;
    private String admobIdMore1;
    private String admobIdMore2;
    private String fanId;
    /**
     * Held until shown or destroyed; isAdLoaded tests it for null and showAdmob shows it.
     */
    private InterstitialAd admobInter;

    /**
     * Index into listPriority; each complete failed pass through the three IDs adds one, so N
     * entries allow at most N passes.
     */
    private int position;
    private Context context;
    private List<String> listPriority;
    private InterAdsListener interAdsListener;
    private String priority;
    private boolean isAutoReload = false;
    /**
     * Set true when any request starts and cleared on a load or on failure at the last link, so it
     * stays true while the chain moves from one ID to the next.
     */
    private boolean isAdloading;

    public InterAds(Context context) {
        this.context = context;
    }

    /**
     * First link of the fallback chain: an empty ID or a failed load moves on to admobIdMore1.
     */
    private void loadAdmob() {
        if (TextUtils.isEmpty(admobId)) {
            loadAdmobMore1();
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        isAdloading = true;
        InterstitialAd.load(
                context, admobId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        admobInter = interstitialAd;
                        isAdloading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loadAdmobMore1();
                    }
                });
    }
    /**
     * Last link: an empty ID or a failed load clears any held ad and counts one failed pass by
     * advancing position, after which switchLoadAds either runs the whole chain again from admobId
     * or stops at the list end.
     */
    private void loadAdmobMore2() {
        if (TextUtils.isEmpty(admobIdMore2)) {
            position++;
            switchLoadAds();
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        isAdloading = true;
        InterstitialAd.load(
                context, admobIdMore2, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        admobInter = interstitialAd;
                        isAdloading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        admobInter = null;
                        isAdloading = false;
                        position++;
                        switchLoadAds();
                    }
                });
    }

    /**
     * Middle link: an empty ID or a failed load falls through to admobIdMore2.
     */
    private void loadAdmobMore1() {
        if (TextUtils.isEmpty(admobIdMore1)) {
            loadAdmobMore2();
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        isAdloading = true;
        InterstitialAd.load(
                context, admobIdMore1, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        admobInter = interstitialAd;
                        isAdloading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loadAdmobMore2();
                    }
                });
    }

    /**
     * Shared by dismissal and show failure: the listener is told first, then the held ad is
     * dropped so isAdLoaded reads false, and only then does auto reload start a new chain from
     * position 0.
     */
    private void onDismissAds() {
        if (interAdsListener != null) {
            interAdsListener.onAdDismiss();
        }
        destroyAd();
        if (isAutoReload) {
            reloadAds();
        }
    }

    /**
     * Returns false when nothing is loaded; otherwise the callback is attached before show so both
     * closing and failing to show end in onDismissAds.
     */
    private boolean showAdmob(Activity activity) {
        if (admobInter == null) {
            return false;
        }
        admobInter.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onDismissAds();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {

                onDismissAds();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
            }
        });
        admobInter.show(activity);
        return true;
    }

    /**
     * Gate for every pass: nothing loads under ad-free mode or once position reaches the list
     * size. Only the count of entries is used, never their text; with priority "a,b" the chain
     * runs at position 0, again at 1 after a failed pass, and stops when position becomes 2.
     */
    private void switchLoadAds() {
        if (AnalyticsInitializer.getInstance().isAdFree()) {
            return;
        }
        int size = listPriority.size();
        if (position >= size) {
            return;
        }
        loadAdmob();

    }

    public void destroyAd() {
        admobInter = null;
    }

    public boolean isAdLoaded() {
        return admobInter != null;
    }

    public boolean isAdLoading() {
        return isAdloading;
    }

    /**
     * Falls back to the shared default priority when none is set, then rebuilds listPriority and
     * starts from position 0; this must run before reloadAds, which reads listPriority without
     * creating it.
     */
    public void loadAds() {
        if (TextUtils.isEmpty(priority)) {
            priority = AdsConstants.PRIORITY;
        }
        if (listPriority == null) listPriority = new ArrayList<>();
        listPriority.clear();
        listPriority = new ArrayList<>(Arrays.asList(priority.split(",")));
        position = 0;
        switchLoadAds();
    }

    /**
     * Drops any held ad, even a ready one, before starting over from the first entry.
     */
    public void reloadAds() {
        position = 0;
        destroyAd();
        switchLoadAds();
    }

    /**
     * True means show was called on a loaded ad, not that it appeared; false under ad-free mode or
     * with nothing loaded.
     */
    public boolean showAds(Activity activity) {
        if (AnalyticsInitializer.getInstance().isAdFree()) {
            return false;
        }
        if (showAdmob(activity)) {
            return true;
        }
        return false;
    }

    /**
     * Only stores settings; build copies them into a fresh InterAds, and nothing loads until
     * loadAds is called on it.
     */
    public static class Builder {
        private String priority;
        private String admobId;
        private String admobIdMore1;
        private String admobIdMore2;
        private String fanId;
        private boolean isAutoReload = false;

        private InterAdsListener interAdsListener;

        public InterAds build(Context context) {
            InterAds interAds = new InterAds(context);
            interAds.priority = priority;
            interAds.admobId = admobId;
            interAds.admobIdMore1 = admobIdMore1;
            interAds.admobIdMore2 = admobIdMore2;
            interAds.fanId = fanId;
            interAds.isAutoReload = isAutoReload;
            interAds.interAdsListener = interAdsListener;
            return interAds;
        }

        public Builder setAdmobId(String admobId) {
            this.admobId = admobId;
            return this;
        }
        public Builder setAdmobIdMore1(String admobId) {
            this.admobIdMore1 = admobId;
            return this;
        }

        public Builder setAdmobIdMore2(String admobId) {
            this.admobIdMore2 = admobId;
            return this;
        }
        public Builder setAutoReload(boolean autoReload) {
            this.isAutoReload = autoReload;
            return this;
        }

        public Builder setFanId(String fanId) {
            this.fanId = fanId;
            return this;
        }

        public Builder setListener(InterAdsListener adsListener) {
            this.interAdsListener = adsListener;
            return this;
        }

        public Builder setPriority(String priority) {
            this.priority = priority;
            return this;
        }
    }
}
