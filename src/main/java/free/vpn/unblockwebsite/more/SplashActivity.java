/*
 * Runs the launch sequence. Each launch bumps a stored counter, then a consent information request
 * leads to ad initialization and loadAppOpenAd: on success after any required form, and directly
 * on failure. loadAppOpenAd fetches an app-open ad and starts a 15-second timeout, and whichever
 * comes first, an ad load result or the timeout, calls proceedIfReady. proceedIfReady shows the ad
 * if one is available and then opens the language or main screen. The paused and adWaitOver flags
 * hold a result that is ready while the activity is in the background, so that onResume can finish
 * it.
 */
package free.vpn.unblockwebsite.more;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.free.ads.InterConnectSuccess;
import com.free.ads.InterDisConnect;
import com.free.ads.openads.AppOpenManager;
import com.free.ads.openads.AppOpenObserver;
import com.free.ads.openads.AppOpenState;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateActivity;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.base.helper.util.Utils;
import com.free.vpn.screens.main.MainActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import free.vpn.unblockwebsite.MainApplication;

import unnamed.AdFlags;
import unnamed.AdsManager2;
import unnamed.AppSelectionStore;
import free.vpn.unblockwebsite.R;
import androidx.lifecycle.Observer;
import androidx.core.view.WindowCompat;

public class SplashActivity extends BaseStateActivity {
    public final String tag = SplashActivity.class.getSimpleName();
    public AppOpenManager appOpenManager;
    public AppSelectionStore userPrefs;
    public ViewGroup adsLoadingView;
    public LinearLayout startView;
    /**
     * Cờ {@code true} sau khi splash đã chờ quảng cáo xong (loaded, lỗi hoặc hết thời gian chờ).
     * Dùng để quyết định hiển thị quảng cáo khi resume.
     */
    public boolean adWaitOver = false;
    public AppUpdateManager appUpdateManager;

    /**
     * Request code attached to the immediate update flow started by both update helpers.
     */
    public int updateRequestCode = 12;
    /**
     * Launch count as stored before this launch; onCreate saves it plus one, so on a first launch
     * this reads 0 and 1 is stored.
     */
    public int launchCount = 0;
    public ConsentInformation consentInfo;
    /**
     * True between onPause and onResume; a result that becomes ready while it is set is parked in
     * adWaitOver instead of navigating.
     */
    public boolean paused;
    /**
     * Handler and runnable of the pending ad timeout; both are non-null only while a timeout is
     * scheduled, and cancelAdTimeout nulls them after removing the callback.
     */
    public Handler timeoutHandler;
    public Runnable timeoutRunnable;

    public SplashActivity() {
        super(R.layout.activity_splash);
    }

    /**
     * Called from onResume: if an immediate update was already started and is still in progress,
     * its flow is launched again so the user returns to it. A failed intent send is only logged.
     */
    private void resumeInProgressUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the consent step that gates ad setup; both the success and failure paths end in
     * MainApplication.initializeAds and loadAppOpenAd, so ads still load when the request fails.
     * Parameters use builder defaults only.
     */
    public final void requestConsentInfo() {


        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(this, params,
                () -> loadConsentForm(), // Success Listener
                formError -> onConsentFailed(formError) // Failure Listener
        );
    }

    /**
     * Shows the consent form if required, then initializes ads.
     */
    private void loadConsentForm() {
        // The listener runs after the form closes, or at once when no form is needed;
        // ConsentDismissListener ignores any error it receives and continues the same way.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this,
                new ConsentDismissListener(this)
        );
    }

    /**
     * On a failed consent update, still initializes ads and continues.
     */
    private void onConsentFailed(FormError formError) {
        MainApplication.initializeAds(this);
        loadAppOpenAd();
    }

    /**
     * Starts the blocking immediate update only when an update is available and that type is
     * allowed; otherwise nothing happens and the splash continues.
     */
    private void startUpdateIfAvailable(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Common end point of the ad wait, reached from the ad-state observer and from the timeout.
     * Cancelling the timeout first stops a second call after a load result. The isFinishing check
     * drops calls that arrive after navigateNext has finished the activity. The flag is set before
     * the paused check so that onResume can pick up a result that arrived in the background.
     */
    public final void proceedIfReady() {
        if (isFinishing()) return;
        cancelAdTimeout();
        adWaitOver = true;
        if (paused) return;
        showAdOrProceed();
    }

    public final void openPolicy() {
        startActivity(new Intent(this, PolicyActivity.class).putExtra("key_policy", true));
    }

    /**
     * Manual start path: shows the loading view for 1.5 seconds, then marks the app as started and
     * navigates. If the activity is paused by then, it only hides the loading view and stays on
     * the splash. Without a loading view it navigates at once.
     */
    public final void showLoadingAndProceed() {
        if (adsLoadingView != null) {
            adsLoadingView.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paused) {
                        adsLoadingView.setVisibility(View.GONE);
                        return;
                    }
                    userPrefs.setStarted(true);
                    navigateNext();
                }
            }, 1500);
        } else {
            userPrefs.setStarted(true);
            navigateNext();
        }
    }

    public final void loadAppOpenAd() {
        // The update check runs only when the stored preferences mark one as pending; it creates
        // appUpdateManager, which onResume later uses to resume an update in progress.
        if (userPrefs.isUpdatePending()) {
            checkForAppUpdate();
        }
        appOpenManager = new AppOpenManager();
        appOpenManager.fetchAd(this, true);
        // Observed with this activity as the lifecycle owner; only LOADED and LOAD_FAIL end the
        // wait, and any other state is ignored.
        AppOpenObserver.get().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                AppOpenState appOpenState = (AppOpenState) o;
                if (appOpenState == AppOpenState.LOADED || appOpenState == AppOpenState.LOAD_FAIL) {
                    proceedIfReady();
                }
            }
        });
        startView.setVisibility(View.INVISIBLE);
        // The timeout makes the splash move on even if the ad never reports a result.
        startAdTimeout();
    }

    public final void openTerms() {
        startActivity(new Intent(this, PolicyActivity.class).putExtra("key_policy", false));
    }

    public final void showAdOrProceed() {
        // Handled now: onResume goes on only for a proceed that arrived while paused.
        adWaitOver = false;
        // Returns false when no ad could be shown, and navigation then happens immediately.
        // Otherwise navigation waits for the ad's dismissal, and AdFlags.shown records that an
        // app-open ad was displayed.
        boolean adShown = appOpenManager.showAdIfAvailable(this, true, new AppOpenManager.ShowListener() {
            @Override
            public void onDismiss() {
                AdFlags.shown = true;
                navigateNext();
            }
        });
        if (!adShown) navigateNext();
    }

    public final void navigateNext() {
        // The language screen is chosen only when the stored preference asks for it and the
        // language option is positive; for example, option 0 always leads to MainActivity. The
        // extra tells the next screen that it came from the splash, and finish takes the splash
        // off the back stack.
        int languageOption = AdsManager2.getInstance().getLanguageOption();

        boolean showLanguage = AppSelectionStore.getInstance(SplashActivity.this).shouldShowLanguage()
                && languageOption > 0;

        Intent intent = new Intent(SplashActivity.this,
                showLanguage ? LanguageActivity.class : MainActivity.class);
        intent.putExtra("ex_from_splash", true);

        startActivity(intent);
        finish();
    }

    @Override
    public void setupViews() {
        startView = findViewById(R.id.view_start);
        adsLoadingView = findViewById(R.id.view_load_ads);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingAndProceed();
            }
        });
        findViewById(R.id.tv_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPolicy();
            }
        });
        findViewById(R.id.tv_terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTerms();
            }
        });
    }

    @Override
    public void onConnectStateChanged() {
        // After 3 seconds, preloads one interstitial: the disconnect one when the connection is up
        // and its option equals 1, otherwise the connect-success one when that option is non-zero.
        // When both options are 0, nothing loads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connectState == AllStateService.ConnectState.CONNECTED
                        && AdsManager2.getInstance().getDisconnectOption() == 1) {
                    InterDisConnect.get(SplashActivity.this).loadAds();
                }
                else if (AdsManager2.getInstance().getConnectSuccessOption() != 0) {
                    InterConnectSuccess.get(SplashActivity.this).loadAds();
                }
            }
        }, 3000);
    }

    @Override
    public void onServiceReady() {
        // Only when no connection is up, refreshes the IP info and reloads data from the cache
        // once the service is ready.
        if (!isConnected()) {
            ConfigManager.getInstance().loadIpInfo();
            LoadDataService.startRefreshFromCache(Utils.getApp());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lockOrientation(true);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = SplashActivity.this.getWindow();
            View decorView = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.white));
            WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(true);
        }
        initialized = false;
        ConfigManager.getInstance().logInsVersion();
        userPrefs = AppSelectionStore.getInstance(SplashActivity.this);
        launchCount = userPrefs.getLaunchCount();
        userPrefs.setLaunchCount(launchCount + 1);
        // Consent is requested last, after userPrefs is assigned, because its callbacks lead to
        // loadAppOpenAd, which reads userPrefs.
        requestConsentInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // appUpdateManager exists only after checkForAppUpdate has run, so the check for an update
        // in progress runs only in that case.
        if (appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> resumeInProgressUpdate(appUpdateInfo));
        }
        // Picks up an ad wait that ended while the activity was in the background.
        if (adWaitOver) {
            showAdOrProceed();
        }
    }

    /**
     * Clears any pending timeout first, so at most one is scheduled; after 15000 ms it calls
     * proceedIfReady as if the ad had reported a result.
     */
    public final void startAdTimeout() {
        cancelAdTimeout();
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                proceedIfReady();
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, 15000);
    }

    /**
     * Does nothing when no timeout is pending, so it can be called any number of times.
     */
    public final void cancelAdTimeout() {
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
            timeoutRunnable = null;
        }
    }

    /**
     * Each call creates a new manager and queries the update info asynchronously; the result goes
     * to startUpdateIfAvailable.
     */
    public final void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> startUpdateIfAvailable(appUpdateInfo));
    }

}
