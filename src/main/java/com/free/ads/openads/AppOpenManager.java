/*
 * Loads and shows one app-open ad, and does nothing at all for ad-free users. fetchAd requests an
 * ad unless one is already held, and publishes LOADING, then LOADED or LOAD_FAIL, through
 * AppOpenObserver. showAdIfAvailable shows the held ad. When that ad is dismissed, the ad is
 * cleared, DISMISS is published and, outside splash, the next ad is fetched. The appOpenAd field
 * is the only cache, so "available" means fetched and not yet dismissed. A non-splash show also
 * needs more than 15 seconds since the time passed to setCurrentTimeBackground.
 */
package com.free.ads.openads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import unnamed.AdUnitIds;
import unnamed.AnalyticsInitializer;

public class AppOpenManager {

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private boolean isShowingAd = false;
    /**
     * Millisecond timestamp. It stays 0 until set, so the time gate passes on the first non-splash
     * show.
     */
    private long currentTimeBackground;

    /**
     * Example: with the background time at 100000 and now at 112000, the gap is 12000, which is
     * not over 15000, so a non-splash show is refused.
     */
    private boolean checkShowTimeDelay() {
        long now = System.currentTimeMillis();
        return now - currentTimeBackground > 15000;
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    /**
     * Returns early, without publishing any state, when the user is ad-free or an ad is already
     * held. Splash requests use APP_OPEN_ID and all other requests use the backup id.
     */
    public void fetchAd(Context context, boolean isSplash) {
        if (AnalyticsInitializer.getInstance().isAdFree()) {
            return;
        } else if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                AppOpenManager.this.appOpenAd = ad;
                AppOpenObserver.get().setData(AppOpenState.LOADED);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AppOpenObserver.get().setData(AppOpenState.LOAD_FAIL);
            }
        };
        // LOADING is published before the load starts, so observers see it ahead of either result
        // callback.
        AppOpenObserver.get().setData(AppOpenState.LOADING);
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                context,
                isSplash ? AdUnitIds.APP_OPEN_ID : AdUnitIds.APP_OPEN_ID_BACKUP,
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);

    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public boolean isShowingAd() {
        return isShowingAd;
    }

    public void setCurrentTimeBackground(long currentTimeBackground) {
        this.currentTimeBackground = currentTimeBackground;
    }

    /**
     * The checks run in order: ad-free, then the time gate (splash skips it), then an ad already
     * showing or none held. A true result only means show was requested, not that the ad appeared.
     */
    public boolean showAdIfAvailable(Activity activity, boolean isSplash, ShowListener showListener) {
        if (AnalyticsInitializer.getInstance().isAdFree()) {
            return false;
        } else if (!checkShowTimeDelay() && !isSplash) {
            return false;
        } else if (isShowingAd || !isAdAvailable()) {
            return false;
        }
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The ad is cleared first so that isAdAvailable turns false. Otherwise
                        // fetchAd below would return early and no new ad would load.
                        AppOpenManager.this.appOpenAd = null;
                        AppOpenManager.this.isShowingAd = false;
                        AppOpenObserver.get().setData(AppOpenState.DISMISS);
                        showListener.onDismiss();
                        if (!isSplash) {
                            AppOpenManager.this.fetchAd(activity, false);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Only the listener is notified here. The held ad is kept and isShowingAd
                        // stays false, so a later call can try to show it again.
                        showListener.onDismiss();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // This flag is set only once the ad is actually on screen, not when show
                        // is called.
                        AppOpenManager.this.isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(activity);
        return true;
    }

    public interface ShowListener {
        void onDismiss();
    }


}
