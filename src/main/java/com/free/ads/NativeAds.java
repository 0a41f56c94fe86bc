/*
 * Loads one AdMob native ad and draws it into a NativeAdvanceView. loadAds builds listPriority
 * from the comma-separated priority and resets position; switchLoadAds reports onAdLoadFalse under
 * ad-free mode or past the list end, otherwise loadAdmob requests admobId, and an empty ID or
 * failed load advances position and tries again. A loaded ad is stored, announced to the listener
 * and drawn through inflaterAdmob if a view is attached, while inflaterAds can attach a view later
 * and draw the held ad. A click notifies clickListenerAds and reloads from position 0.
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

import unnamed.AdsConstants;
import unnamed.AnalyticsInitializer;

public class NativeAds {
    private String admobId;
    private String fanId;
    /**
     * The default holds only for instances made with the constructor; build overwrites it with the
     * Builder's value, null unless setStyle ran, and null selects the one-argument inflater.
     */
    private NativeStyle nativeStyle = NativeStyle.DEFAULT;
    private Context context;
    private NativeAd nativeAdAdmob;
    /**
     * Counts failed passes; with N priority entries loading gives up after N.
     */
    private int position;
    private List<String> listPriority;
    private String priority;

    private NativeAdsListener nativeAdsListener;
    private NativeAdvanceView nativeAdvanceView;

    public NativeAds(Context context) {
        this.context = context;
    }

    /**
     * Returns false with no ad; with an ad but no view it still returns true without drawing,
     * leaving inflaterAds to draw later.
     */
    private boolean inflaterAdmob() {
        if (nativeAdAdmob == null) return false;
        if (nativeAdvanceView != null) {
            if (nativeStyle == null)
                nativeAdvanceView.admobInflater(nativeAdAdmob);
            else nativeAdvanceView.admobInflater(nativeAdAdmob, nativeStyle);
        }

        return true;

    }

    private void loadAdmob() {
        // An empty ID counts as a failed pass: with priority "a,b,c" position steps to 1, 2 and 3,
        // and onAdLoadFalse fires once when it reaches 3.
        if (TextUtils.isEmpty(admobId)) {
            position++;
            switchLoadAds();
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(context, admobId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    // OnLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The newest ad replaces the field; releasing the previous one is left to
                        // NativeAdvanceView when it draws a different ad, or to destroyAdmob.
                        nativeAdAdmob = nativeAd;
                        if (nativeAdsListener != null) {
                            nativeAdsListener.onAdLoaded();
                        }
                        inflaterAdmob();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        position++;
                        switchLoadAds();
                    }

                    // Reloading from position 0 keeps the clicked ad in place until a new one
                    // arrives and is drawn over it.
                    @Override
                    public void onAdClicked() {
                        if (clickListenerAds != null)
                            clickListenerAds.onClicked();
                        reloadAds();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Both stop cases report onAdLoadFalse, so a listener cannot tell ad-free mode from an
     * exhausted list; listPriority must already be set by loadAds.
     */
    private void switchLoadAds() {
        if (AnalyticsInitializer.getInstance().isAdFree()) {
            if (nativeAdsListener != null)
                nativeAdsListener.onAdLoadFalse();
            return;
        }
        int size = listPriority.size();
        if (position >= size) {
            if (nativeAdsListener != null)
                nativeAdsListener.onAdLoadFalse();
            return;
        }
        loadAdmob();
    }

    /**
     * Drawing is retried here so a view attached after the load still shows the held ad; attached
     * before the load, it only waits for onNativeAdLoaded.
     */
    public void inflaterAds(NativeAdvanceView nativeAdvanceView) {
        this.nativeAdvanceView = nativeAdvanceView;
        inflaterAdmob();
    }

    /**
     * Falls back to the shared default priority when none is set; only the entry count is used,
     * not the entries' text.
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
     * Unlike InterAds.reloadAds, keeps the current ad until a replacement loads.
     */
    public void reloadAds() {
        position = 0;
        switchLoadAds();
    }

    public static class Builder {
        private String priority;
        private String admobId;
        private String fanId;
        private NativeStyle nativeStyle;
        private NativeAdsListener nativeAdsListener;
        private NativeAdvanceView nativeAdvanceView;

        public NativeAds build(Context context) {
            NativeAds nativeAds = new NativeAds(context);
            nativeAds.priority = priority;
            nativeAds.admobId = admobId;
            nativeAds.fanId = fanId;
            nativeAds.nativeStyle = nativeStyle;
            nativeAds.nativeAdsListener = nativeAdsListener;
            nativeAds.nativeAdvanceView = nativeAdvanceView;
            return nativeAds;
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

        public Builder setNativeAdvanceView(NativeAdvanceView nativeAdvanceView) {
            this.nativeAdvanceView = nativeAdvanceView;
            return this;
        }

        public Builder setPriority(String priority) {
            this.priority = priority;
            return this;
        }

        public Builder setStyle(NativeStyle nativeStyle) {
            this.nativeStyle = nativeStyle;
            return this;
        }
    }

    /**
     * Set outside the Builder; when null, a click only triggers the reload.
     */
    private ClickListenerAds clickListenerAds;

    public void setClickListenerAds(ClickListenerAds clickListenerAds) {
        this.clickListenerAds = clickListenerAds;
    }

    public interface ClickListenerAds {
        void onClicked();
    }
}
