/*
 * Keeps one application-wide InterAds built with the default priority and AdsConstants.ADMOB_ID,
 * and spaces non-forced shows at least a minute apart. get creates the holder from the application
 * context; loadAds builds and starts the InterAds on first use and later reloads it unless an ad
 * is ready. The builder's dismiss listener stamps timeShowAds, which checkTimeShowAds compares,
 * and forwards to the listener given to the latest showInterAds. ondestroy clears both the ad and
 * the holder, so the next get starts fresh.
 */
package com.free.ads;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import unnamed.AdsConstants;

public class InterConnectSuccess {
    private Context context;
    private InterAds interAds;
    private static InterConnectSuccess instance;
    private InterCamListener interCamListener;
    private long timeShowAds;

    private InterConnectSuccess(Context context) {
        this.context = context;
    }

    /**
     * Forced shows pass; otherwise a minute must separate now from the last dismissal, e.g.
     * dismissed at 10 000 ms and asked at 50 000 ms gives 40 000 < 60 000, so the show is refused.
     * The initial zero lets the first show through, and a stamp later than the clock also passes.
     */
    private boolean checkTimeShowAds(boolean force) {
        if (force) {
            return true;
        }
        long timeNow = System.currentTimeMillis();
        if (timeShowAds > timeNow) {
            return true;
        }
        return timeNow - timeShowAds >= DateUtils.MINUTE_IN_MILLIS;
    }

    public static InterConnectSuccess get(Context context) {
        if (instance == null) instance = new InterConnectSuccess(context.getApplicationContext());
        return instance;
    }

    public boolean isAdLoading() {
        if (interAds == null) return false;
        return interAds.isAdLoading();
    }

    public boolean isAdloaded() {
        if (interAds == null) return false;
        return interAds.isAdLoaded();
    }

    public void loadAds() {
        // A ready ad is kept; an existing InterAds without one restarts its chain from the first
        // entry.
        if (interAds != null && interAds.isAdLoaded()) return;
        if (interAds != null) {
            interAds.reloadAds();
            return;
        }
        interAds = new InterAds.Builder()
                .setPriority(AdsConstants.PRIORITY)
                .setAdmobId(AdsConstants.ADMOB_ID)
                .setAdmobIdMore1("YOUR_ADMOB_INTER_ID_1")
                .setAdmobIdMore2("YOUR_ADMOB_INTER_ID_2")
                .setFanId("")
                .setListener(new InterAdsListener() {
                    @Override
                    public void onAdDismiss() {
                        timeShowAds = System.currentTimeMillis();
                        if (interCamListener != null)
                            interCamListener.onAdDismiss();
                    }
                }).build(context);

        interAds.loadAds();
    }

    public void ondestroy() {
        if (interAds != null) {
            interAds.destroyAd();
            interAds = null;
        }
        instance = null;
    }

    public boolean showInterAds(Activity activity, boolean forceShow, InterCamListener interCamListener) {
        if (!checkTimeShowAds(forceShow)) return false;
        // Stored only after the time check passes, so a refused call leaves the previous listener
        // in place.
        this.interCamListener = interCamListener;
        if (interAds != null)
            return interAds.showAds(activity);
        return false;
    }


    public interface InterCamListener {
        void onAdDismiss();
    }
}
