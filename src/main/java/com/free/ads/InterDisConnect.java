/*
 * Same pattern as InterConnectSuccess for a second interstitial: one application-wide InterAds
 * built with AdsConstants.ADMOB_ID_DISCONNECT, shown at most once a minute unless forced. loadAds
 * builds and starts it on first use and afterwards reloads unless an ad is ready, while
 * showInterAds also refuses whenever AdsManager2 reports status 0. The dismiss listener stamps
 * timeShowAds and forwards to the listener passed to the latest show, and ondestroy resets
 * everything for the next get.
 */
package com.free.ads;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import unnamed.AdsManager2;
import unnamed.AdsConstants;

public class InterDisConnect {
    private Context context;
    private InterAds interAds;
    private static InterDisConnect instance;
    private DisconnectL disconnectL;
    private long timeShowAds;

    private InterDisConnect(Context context) {
        this.context = context;
    }

    /**
     * One-minute rule: with the last dismissal at 100 000 ms, a call at 159 999 ms is refused and
     * one at 160 000 ms passes.
     */
    private boolean checkTimeShowAds(boolean force) {
        if (force) return true;
        long timeNow = System.currentTimeMillis();
        if (timeShowAds > timeNow) {
            return true;
        }
        return timeNow - timeShowAds >= DateUtils.MINUTE_IN_MILLIS;
    }

    public static InterDisConnect get(Context context) {
        // Keeps the application context so the static instance holds no activity; once the
        // instance exists, the context argument of later calls is ignored.
        if (instance == null) instance = new InterDisConnect(context.getApplicationContext());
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
        if (interAds != null && interAds.isAdLoaded()) return;
        if (interAds != null) {
            interAds.reloadAds();
            return;
        }
        interAds = new InterAds.Builder()
                .setPriority(AdsConstants.PRIORITY)
                .setAdmobId(AdsConstants.ADMOB_ID_DISCONNECT)
                .setAdmobIdMore1("YOUR_ADMOB_INTER_ID_1")
                .setAdmobIdMore2("YOUR_ADMOB_INTER_ID_2")
                .setListener(new InterAdsListener() {
                    @Override
                    public void onAdDismiss() {
                        timeShowAds = System.currentTimeMillis();
                        if (disconnectL != null) disconnectL.onAdDismiss();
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

    public boolean showInterAds(Activity activity, boolean forceShow, DisconnectL disconnectL) {
        if (!checkTimeShowAds(forceShow)) return false;
        // Checked after the time gate and before the listener is stored, so a refusal here also
        // keeps the previous listener.
        if (AdsManager2.getInstance().getStatus() == 0) return false;
        this.disconnectL = disconnectL;

        if (interAds != null)
            return interAds.showAds(activity);
        return false;
    }

    public interface DisconnectL {
        void onAdDismiss();
    }
}
