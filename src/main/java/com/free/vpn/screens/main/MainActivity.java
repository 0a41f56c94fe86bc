/*
 * Runs the main screen of a VPN app, arranging banner, exit and interstitial ads, an update dialog
 * and exit handling around the connect fragment and the connection state kept by the base
 * activity. onCreate styles the status bar, registers for EventBus events, starts banner,
 * app-open, interstitial and exit native ad loads, and compares the installed version code against
 * the server's. Back presses move through a small sequence: hide a visible exit ad, show a loaded
 * one, or require a second press within two seconds. onResume preloads a disconnect interstitial
 * when the fragment reports CONNECTED, and onDestroy unregisters and stops the service when the
 * connection is locked.
 */
package com.free.vpn.screens.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;


import com.free.ads.InterConnectSuccess;
import com.free.ads.InterDisConnect;
import com.free.ads.NativeAds;
import com.free.ads.NativeAdsListener;
import com.free.ads.NativeAdvanceView;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateActivity;
import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService.ConnectState;
import com.free.base.AppManager;
import com.free.base.event.ReportEvent;
import com.free.base.helper.util.Utils;
import com.free.vpn.event.TicketsHasUpdateEvent;
import com.free.vpn.screens.main.fragment.ConnectFragment;
import com.free.vpn.startup.AppInit;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import free.vpn.unblockwebsite.MainApplication;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdsConstants;
import unnamed.AdsManager2;
import unnamed.AnalyticsInitializer;
import unnamed.AppSelectionStore;
import unnamed.CloseEvent;
import unnamed.LocaleHelper;
import unnamed.MarketHelper;
import unnamed.ViewModelExtrasFactory;
import free.vpn.unblockwebsite.R;
import org.greenrobot.eventbus.Subscribe;
import androidx.lifecycle.viewmodel.CreationExtras;
import org.greenrobot.eventbus.EventBus;
import common.debug.log.LogUtil;
import androidx.core.view.WindowCompat;

public class MainActivity extends BaseStateActivity implements ConnectFragment.OnConnectFragmentActionListener {

    /**
     * Set by the first back press and cleared by a task posted 2000 ms later; a back press while
     * it is true closes the screen through super.onBackPressed.
     */
    private boolean allowExit;

    /**
     * State seen on the previous onConnectStateChanged call, kept so each call can compare a
     * transition such as CONNECTING to CONNECTED.
     */
    private ConnectState previousState;

    private ViewGroup viewExitAds, viewBannerAds;
    private AdView adView;
    private FrameLayout adContainerView;
    private NativeAdvanceView nativeExitView;
    /**
     * Set only by the exit native ad listener and never reset here, so once the ad loads every
     * later qualifying back press can show it.
     */
    private boolean adExitSuccess;

    public MainActivity() {
        super(R.layout.activity_main);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onConnectStateChanged() {
        if (previousState == ConnectState.CONNECTING && connectState == ConnectState.CONNECTED) {
        } else if (connectState == ConnectState.SELECTING) {
        }
        // Saved after the comparison so the next call sees this call's state as the previous one.
        previousState = connectState;
    }

    @Override
    public void onServiceReady() {

    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return ViewModelExtrasFactory.create(this);
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onAction() {
        AppManager.getInstance().showMain();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("requestCode = " + requestCode + " resultCode = " + resultCode);

        try {
            // Activity results are forwarded by hand to the fragment found by its layout id; the
            // lookup and cast sit in a try, so a failure is only printed.
            ConnectFragment connectFragment = (ConnectFragment) getSupportFragmentManager().findFragmentById(R.id.connectFragment);
            if (connectFragment != null && connectFragment.isAdded()) {
                connectFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: a visible exit ad is dismissed first, then a loaded exit ad is shown
        // unless the user is ad-free, and only then does the double-press rule apply.
        if (viewExitAds.getVisibility() == View.VISIBLE) {
            viewExitAds.setVisibility(View.GONE);

        } else if (adExitSuccess && !AnalyticsInitializer.getInstance().isAdFree()) {
            viewExitAds.setVisibility(View.VISIBLE);

        } else if (allowExit) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.main_exit_message), Toast.LENGTH_SHORT).show();
            allowExit = true;

            // Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms show the toast again,
            // because the flag was cleared at 2000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(() -> allowExit = false, 2000);
        }
    }

    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        // On API 23 and above the status bar turns white with dark icons via the light-status-bar
        // appearance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.white));
            WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(true);
        }
        // Needed for the three @Subscribe handlers below; onDestroy removes the registration.
        EventBus.getDefault().register(this);
        // These lookups run after super.onCreate, on which the views of the layout passed to the
        // constructor depend.
        nativeExitView = findViewById(R.id.nativeAdvanceView);
        viewExitAds = findViewById(R.id.view_ads_exit);
        viewBannerAds = findViewById(R.id.view_banner_ads);
        adContainerView = findViewById(R.id.banner_ads_container);

        // Must follow the adContainerView lookup, because loadBannerAds adds the AdView to that
        // container.
        loadBannerAds();

        AppSelectionStore.getInstance(this).load();

        MainApplication.getAppOpenManager().fetchAd(this, true);


        int adType = AdsManager2.getInstance().getAdType();
        int interShowType = AdsManager2.getInstance().getInterShowType();
        // The connect-success interstitial is preloaded only for ad type 1 with show type 1 or 2;
        // ad type 1 with show type 3 skips it.
        if (adType == 1 && (interShowType == 1 || interShowType == 2)) {
            InterConnectSuccess.get(this).loadAds();
        }

        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit button finishes directly, bypassing the back-press sequence.
                finish();
            }
        });

        AppInit.init();
        checkUpdateApp();

        // Until this ad's listener fires, adExitSuccess stays false and back presses use the toast
        // path.
        loadExitAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("onDestroy...");

        // Unregistering is guarded so it runs only while this activity is registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // When the config reports the connection as locked, the service is stopped along with the
        // screen.
        if (ConfigManager.getInstance().isConnectionLocked()) {
            AllConnectService.stop(Utils.getApp());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReportEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TicketsHasUpdateEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseEvent event) {
        // finishAndRemoveTask also removes the task from the recent-apps list, not just this
        // activity.
        finishAndRemoveTask();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // After a 1000 ms delay the fragment is looked up again; the disconnect interstitial is
        // preloaded only if the fragment is attached and reports CONNECTED.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectFragment connectFragment = (ConnectFragment) getSupportFragmentManager().findFragmentById(R.id.connectFragment);
                if (connectFragment != null && connectFragment.isAdded()) {
                    if (connectFragment.getConnectState() == ConnectState.CONNECTED) {
                      loadInterDisconnect();
                    }
                }
            }
        }, 1000);
        // Checked on every resume, so the banner is hidden even if the ad-free flag became true
        // after onCreate loaded one.
        if (AnalyticsInitializer.getInstance().isAdFree()) viewBannerAds.setVisibility(View.GONE);
    }

    private void checkUpdateApp() {
        int versionCode = 0;

        int versionCodeServer = AdsManager2.getInstance().getUpdateVersionCode();
        final boolean forceUpdate = AdsManager2.getInstance().isForceUpdate();

        // The force flag is stored before the version check, so it is recorded even when no dialog
        // appears.
        AppSelectionStore.getInstance(this).setForceUpdate(forceUpdate);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A dialog appears only when the local code is known and lower: local 40 against server 42
        // shows it, while 42 against 42 or a server value of 0 returns.
        if (versionCode == 0 || versionCode >= versionCodeServer) return;

        View view = View.inflate(this, R.layout.dialog_update, null);
        view.findViewById(R.id.btn_update).setOnClickListener(v -> {
            String url = AdsManager2.getInstance().getUpdateUrl();
            // An empty update URL falls back to the app's own package name when opening the
            // market.
            MarketHelper.openMarket(this, TextUtils.isEmpty(url) ? getPackageName() : url);
        });

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        // A forced update cannot be dismissed with back or an outside touch, and the update button
        // does not dismiss it, so the dialog stays up.
        if (forceUpdate) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent width: 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        // Return the current orientation anchored adaptive banner ad size
        // of the width specified.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAds() {
        if (AnalyticsInitializer.getInstance().isAdFree()) {
            return;
        }
        int adType = AdsManager2.getInstance().getAdType();
        // Any ad type other than 0 counts as AdMob and adds the collapsible extra anchored at the
        // bottom; type 0 sends a plain request.
        final boolean isAdmob = adType != 0;

        AdRequest adRequest;
        if (isAdmob) {
            Bundle bundle = new Bundle();
            bundle.putString("collapsible", "bottom");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        AdSize adSize = getAdSize();

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The banner container is hidden on failure and shown on load, so it only takes
                // space when an ad is present.
                if (viewBannerAds != null) viewBannerAds.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (viewBannerAds != null) viewBannerAds.setVisibility(View.VISIBLE);
            }
        });
        // Add the new ad view to the container.
        adContainerView.addView(adView);
        // Loading starts after the view is attached to its container.
        adView.loadAd(adRequest);
    }

    private void loadExitAds() {
        new NativeAds.Builder()
                .setPriority(AdsConstants.PRIORITY)
                .setAdmobId("YOUR_ADMOB_NATIVE_ID")
                .setNativeAdvanceView(nativeExitView)
                .setListener(new NativeAdsListener() {
                    @Override
                    public void onAdLoaded() {
                        // Only the flag is set; the ad is drawn into nativeExitView, which was
                        // passed to the builder, and onBackPressed shows it later.
                        adExitSuccess = true;
                    }

                    @Override
                    public void onAdLoadFalse() {
                    }
                }).build(this).loadAds();
    }

    private void loadInterDisconnect() {
        // Called from onResume's delayed task only while the fragment reports CONNECTED.
        InterDisConnect.get(this).loadAds();
    }
}
