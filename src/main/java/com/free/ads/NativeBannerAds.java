/*
 * Loads one AdMob native ad by walking a comma-separated priority list built from the configured
 * string, and shows the result in an attached NativeBannerView. loadAds parses the list and resets
 * the slot index. switchLoadAds stops if the app is ad-free or the list is used up, and otherwise
 * calls loadAdmob. An empty ad unit id or a load failure advances the index and calls
 * switchLoadAds again. A loaded ad notifies the listener and is handed to the view, and a click
 * restarts the chain from the first slot through reloadAds.
 */
package com.free.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AnalyticsInitializer;
import unnamed.AdsConstants;

public class NativeBannerAds {

    private Context context;
    private String priority;
    private String admobId;
    private String fanId;
    /**
     * Null until loadAds runs, so loadAds must be called before reloadAds.
     */
    private List<String> listPriority;
    /**
     * Index of the slot being tried; set to 0 by loadAds and reloadAds, and raised by one on each
     * failure or empty id.
     */
    private int position;
    private NativeAdsListener nativeAdsListener;
    private NativeBannerView nativeBannerView;


    public static class Builder {

        private String priority;
        private String admobId;
        private String fanId;

        private NativeAdsListener nativeAdsListener;
        private NativeBannerView nativeBannerView;

        public Builder setPriority(String priority) {
            this.priority = priority;
            return this;
        }

        public Builder setAdmobId(String admobId) {
            this.admobId = admobId;
            return this;
        }

        public Builder setFanId(String fanId) {
            this.fanId = fanId;
            return this;
        }


        public Builder setListener(NativeAdsListener nativeAdsListener) {
            this.nativeAdsListener = nativeAdsListener;
            return this;
        }

        public Builder setNativeBannerView(NativeBannerView nativeBannerView) {
            this.nativeBannerView = nativeBannerView;
            return this;
        }

        /**
         * Copies the builder's values into a new instance; the priority string is not split until
         * loadAds.
         */
        public NativeBannerAds build(Context context) {
            NativeBannerAds ads = new NativeBannerAds(context);
            ads.priority = priority;
            ads.admobId = admobId;
            ads.fanId = fanId;
            ads.nativeAdsListener = nativeAdsListener;
            ads.nativeBannerView = nativeBannerView;
            return ads;
        }

    }

    public NativeBannerAds(Context context) {
        this.context = context;
    }

    /**
     * An empty admobId is treated as a failed slot, so with two slots the index goes 0, 1, 2 and
     * the listener gets onAdLoadFalse once.
     */
    private void loadAdmob() {
        if (TextUtils.isEmpty(admobId)) {
            position++;
            switchLoadAds();
        } else {
            AdLoader adLoader = new AdLoader.Builder(context, admobId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            if (nativeAdsListener != null) {
                                nativeAdsListener.onAdLoaded();
                            }
                            if (nativeBannerView != null) {
                                nativeBannerView.admobInflater(nativeAd);
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // A click starts a fresh load from slot 0, so the view gets a new ad
                            // after each click.
                            reloadAds();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // With priority "admob,fan", a failure at slot 0 retries AdMob at slot
                            // 1, and a second failure reports onAdLoadFalse.
                            position++;
                            switchLoadAds();
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .build())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * Ad-free status is checked before every attempt, so turning it on stops the chain at the next
     * step.
     */
    private void switchLoadAds() {
        if (AnalyticsInitializer.getInstance().isAdFree()) {
            if (nativeAdsListener != null) {
                nativeAdsListener.onAdLoadFalse();
            }
            return;
        }
        int size = listPriority.size();
        if (position >= size) {
            if (nativeAdsListener != null) {
                nativeAdsListener.onAdLoadFalse();
            }
            return;
        }
        // Every slot loads AdMob whatever its text says; only the number of entries decides how
        // many attempts are made.
        loadAdmob();
    }

    /**
     * Load ads based on priority
     */
    public void loadAds() {
        // A null or empty priority falls back to AdsConstants.PRIORITY.
        if (TextUtils.isEmpty(priority)) {
            priority = AdsConstants.PRIORITY;
        }
        if (listPriority == null) {
            listPriority = new ArrayList<>();
        }
        listPriority.clear();
        // split drops trailing empty entries, so "admob," gives one slot and "admob,fan" gives
        // two.
        listPriority = new ArrayList<>(Arrays.asList(priority.split(",")));
        // Restarting at 0 makes each new load begin with the first slot.
        this.position = 0;
        switchLoadAds();
    }

    /**
     * Reload ads based on priority
     */
    public void reloadAds() {
        this.position = 0;
        switchLoadAds();
    }

}
