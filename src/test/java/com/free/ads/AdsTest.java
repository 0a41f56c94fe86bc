/*
 * Robolectric tests drive the app's ad flows: the splash and return-to-foreground app-open ads,
 * interstitial rounds and the spacing between shows, the connect and disconnect interstitials that
 * come before the connect report, the exit panel's native ad and the native ad layouts. Each
 * shadowed load records its id in loads and posts either a fill or a "No fill." error, code 3, to
 * the main looper, depending on the static fill flag. A filled full-screen ad records the activity
 * it is shown on in shows and keeps its FullScreenContentCallback in callback, which a test calls
 * to act out the user dismissing the ad. setUp resets this shared state, and tearDown closes every
 * screen opened through open.
 */
package com.free.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.free.ads.openads.AppOpenObserver;
import com.free.ads.openads.AppOpenState;
import androidx.lifecycle.Observer;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.vpn.config.ServerListTabActivity;
import com.free.vpn.screens.main.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import free.vpn.unblockwebsite.AppHost;
import free.vpn.unblockwebsite.MainApplication;
import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.more.ConnectReportActivity;
import free.vpn.unblockwebsite.more.SplashActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import unnamed.AdFlags;
import unnamed.AdsManager2;
import unnamed.AdUnitIds;

/**
 * Ads through the AdMob stand-in. The shadows below play the ad network for the full-screen formats:
 * they count each load and answer "no fill", or a fill when a test asks for one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsTest.InterstitialNetwork.class, AdsTest.AppOpenNetwork.class, AdsTest.NativeRequest.class, AdsTest.NativeNetwork.class})
public class AdsTest {
    // Ad unit ids of the interstitial and app-open loads, in request order; native loads are not
    // recorded here.
    static final List<String> loads = new ArrayList<>();
    // Activities a filled interstitial or app-open ad was shown on, in order.
    static final List<Activity> shows = new ArrayList<>();
    // Read by answer when a load is made, not when its answer runs. setUp sets it to false, so
    // every load fails until a test sets it.
    static boolean fill;
    // The last callback set on any filled ad. Interstitial and app-open ads share it, so a
    // dismissal always goes to whichever ad set it most recently.
    static FullScreenContentCallback callback;

    private final Application app = RuntimeEnvironment.getApplication();
    // Every screen opened through open, so tearDown can close them all.
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Implements(InterstitialAd.class)
    public static class InterstitialNetwork {
        /**
         * Replaces the static InterstitialAd.load. The outcome reaches the caller only after the
         * main looper is idled, as with a real network answer.
         */
        @Implementation
        protected static void load(Context context, String id, AdRequest request, InterstitialAdLoadCallback callback) {
            loads.add(id);
            answer(() -> callback.onAdLoaded(new Interstitial()), () -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
        }
    }

    @Implements(AppOpenAd.class)
    public static class AppOpenNetwork {
        /**
         * Replaces the static AppOpenAd.load, taking the same path as the interstitial load.
         */
        @Implementation
        protected static void load(Context context, String id, AdRequest request, int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
            loads.add(id);
            answer(() -> callback.onAdLoaded(new AppOpen()), () -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
        }
    }

    /** Keeps the native-ad loader's listeners for the answer to its load. */
    @Implements(AdLoader.Builder.class)
    public static class NativeRequest {
        /**
         * These are static, so only the loader built most recently is answered. NativeNetwork
         * reads them when loadAd runs.
         */
        static NativeAd.OnNativeAdLoadedListener loaded;
        static AdListener listener;
        /**
         * The real builder is returned, so the chained builder calls still work and build still
         * produces an AdLoader.
         */
        @RealObject AdLoader.Builder builder;

        @Implementation
        protected AdLoader.Builder forNativeAd(NativeAd.OnNativeAdLoadedListener l) {
            // Only stored here. The listener is called later, from NativeNetwork.loadAd.
            loaded = l;
            return builder;
        }

        @Implementation
        protected AdLoader.Builder withAdListener(AdListener l) {
            listener = l;
            return builder;
        }
    }

    @Implements(AdLoader.class)
    public static class NativeNetwork {
        @Implementation
        protected void loadAd(AdRequest request) {
            // The listeners are read into locals before the answer is posted. This keeps the
            // answer bound to this load even if another builder replaces the statics before the
            // looper runs.
            NativeAd.OnNativeAdLoadedListener loaded = NativeRequest.loaded;
            AdListener listener = NativeRequest.listener;
            answer(() -> loaded.onNativeAdLoaded(headlineAd()), () -> listener.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
        }
    }

    // fill is read now, so setting it after a load but before idling does not change that load's
    // outcome. Posting rather than calling at once keeps loads asynchronous, so code that runs
    // after the load call still runs before the answer arrives.
    static void answer(Runnable filled, Runnable noFill) {
        new Handler(Looper.getMainLooper()).post(fill ? filled : noFill);
    }

    // show reports the ad as shown at once and never dismisses it by itself. The test decides when
    // to call onAdDismissedFullScreenContent on callback.
    static class Interstitial extends InterstitialAd {
        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback c) {
            callback = c;
        }

        @Override
        public void show(Activity activity) {
            shows.add(activity);
            callback.onAdShowedFullScreenContent();
        }
    }

    // The app-open counterpart of Interstitial, sharing the same shows list and callback.
    static class AppOpen extends AppOpenAd {
        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback c) {
            callback = c;
        }

        @Override
        public void show(Activity activity) {
            shows.add(activity);
            callback.onAdShowedFullScreenContent();
        }
    }

    @Before
    public void setUp() throws Exception {
        // The lists and flag are static and every test reads them, so they start empty and false
        // each time.
        loads.clear();
        shows.clear();
        fill = false;
        // The splash test asserts that dismissing its ad sets this, so it has to start false.
        AdFlags.shown = false;
        // The two interstitial singletons are reset before the host starts, so a loaded ad from an
        // earlier test is not shown here.
        InterConnectSuccess.get(app).ondestroy();
        InterDisConnect.get(app).ondestroy();
        AppHost.start();
    }

    /** Ends every screen, so the process lifecycle reaches ON_STOP before the next test's application starts. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.close();
        // Idling the main looper lets the work posted while the screens close run before the next
        // test begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist and its
        // on-resume ad work has been posted.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    @Test
    public void splashAppOpenAdThenTheMainScreenWhoseBannerHidesOnNoFill() {
        List<Object> states = new ArrayList<>();
        Observer<Object> observer = states::add;
        AppOpenObserver.get().observeForever(observer);
        // observeForever hands over the current value at once if one is set, so that value is
        // cleared and only the splash's own transitions are compared.
        states.clear();
        ActivityController<SplashActivity> splash = open(SplashActivity.class, null);
        // Two seconds is enough for the posted no-fill answer to run and for the splash to move on
        // without an ad.
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(Arrays.asList(AppOpenState.LOADING, AppOpenState.LOAD_FAIL), states);
        assertEquals(Arrays.asList(AdUnitIds.APP_OPEN_ID), loads);
        // On no fill the splash finishes and starts MainActivity, which the next two lines check
        // by class name.
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = open(MainActivity.class, next).get();
        AppHost.idle(Duration.ofSeconds(1));
        // The banner container still gets one child on no fill, while the banner view itself is
        // GONE. The server list screen below is expected to behave the same way.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.banner_ads_container)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.view_banner_ads).getVisibility());
        ServerListTabActivity list = open(ServerListTabActivity.class, null).get();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.banner_ads_container)).getChildCount());
        assertEquals(View.GONE, list.findViewById(R.id.view_banner_ads).getVisibility());
        // the exit panel's native ad never loaded: back asks for a second press instead
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.view_ads_exit).getVisibility());
        assertEquals(app.getString(R.string.main_exit_message), ShadowToast.getTextOfLatestToast());

        // with a fill the splash shows the ad at once and goes on, once, when it is dismissed
        fill = true;
        // Same observer, new splash: only this run's transitions are kept.
        states.clear();
        splash = open(SplashActivity.class, null);
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(Arrays.asList(AppOpenState.LOADING, AppOpenState.LOADED), states);
        assertEquals(Arrays.asList(splash.get()), shows);
        // The splash waits for the dismissal and does not finish while the ad is up.
        assertFalse(splash.get().isFinishing());
        // Cleared so that the two checks below see only the start caused by the dismissal.
        shadowOf(app).clearNextStartedActivities();
        // Pausing before the dismissal and resuming after it acts out the ad covering the splash
        // while it is shown.
        splash.pause();
        callback.onAdDismissedFullScreenContent();
        splash.resume();
        assertTrue(AdFlags.shown);
        assertTrue(splash.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second start would show here; null proves MainActivity was started exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The observed object is a shared singleton, so the observer is removed to keep it from
        // collecting states in later tests.
        AppOpenObserver.get().removeObserver(observer);
    }

    @Test
    public void appOpenAdOnReturnToForegroundWaits15Seconds() {
        fill = true;
        ActivityController<MainActivity> main = open(MainActivity.class, null);
        AppHost.idle(Duration.ofSeconds(1));
        // With a fill, MainActivity's start already loaded an app-open ad, so the foreground
        // checks below have an ad to show.
        assertTrue(MainApplication.getAppOpenManager().isAdAvailable());
        main.pause().stop();
        AppHost.idle(Duration.ofSeconds(1));
        // A return one second after stopping is inside the 15-second wait, so nothing is shown.
        main.restart().resume();
        assertTrue(shows.isEmpty());

        main.pause().stop();
        AppHost.idle(Duration.ofSeconds(1));
        // Moving the background time 15001 ms into the past puts the gap 1 ms over 15 seconds, so
        // this return shows the ad.
        MainApplication.getAppOpenManager().setCurrentTimeBackground(System.currentTimeMillis() - 15001);
        main.restart().resume();
        assertEquals(Arrays.asList(main.get()), shows);
        assertTrue(MainApplication.getAppOpenManager().isShowingAd());
        // Cleared so that only the reload caused by the dismissal is counted.
        loads.clear();
        List<Object> states = new ArrayList<>();
        Observer<Object> observer = states::add;
        AppOpenObserver.get().observeForever(observer);
        states.clear();
        callback.onAdDismissedFullScreenContent();
        AppHost.idle(Duration.ofSeconds(1));
        AppOpenObserver.get().removeObserver(observer);
        // A dismissal reports DISMISS and then starts a new load at once, which fills because fill
        // is still true.
        assertEquals(Arrays.asList(AppOpenState.DISMISS, AppOpenState.LOADING, AppOpenState.LOADED), states);
        // The reload after a shown ad asks for the backup app-open id, not the main one.
        assertEquals(Arrays.asList(AdUnitIds.APP_OPEN_ID_BACKUP), loads);
    }

    @Test
    public void interstitialsRunPriorityRoundsAndKeepAMinuteBetweenShows() {
        // The ids are "1", "" and "3" with fill off. Each round tries the non-empty ids in order,
        // and the round runs twice, so loads reads 1, 3, 1, 3.
        new InterAds.Builder().setPriority("a,b").setAdmobId("1").setAdmobIdMore1("").setAdmobIdMore2("3").build(app).loadAds();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("1", "3", "1", "3"), loads);

        fill = true;
        // A bare Activity is enough to host the shows; no app screen is needed.
        Activity activity = open(Activity.class, null).get();
        List<String> dismissed = new ArrayList<>();
        InterConnectSuccess success = InterConnectSuccess.get(app);
        success.loadAds();
        AppHost.idle(Duration.ofSeconds(1));
        // true means the ad was shown. The lambda runs on dismissal, as the next two lines check.
        assertTrue(success.showInterAds(activity, false, () -> dismissed.add("success")));
        callback.onAdDismissedFullScreenContent();
        assertEquals(Arrays.asList("success"), dismissed);
        // A shown ad no longer counts as loaded, so showing again needs a new loadAds.
        assertFalse(success.isAdloaded());
        success.loadAds();
        AppHost.idle(Duration.ofSeconds(1));
        // The reloaded ad is refused because less than a minute has passed since the last show.
        // Its lambda is never called.
        assertFalse(success.showInterAds(activity, false, () -> dismissed.add("again")));
        // Passing true skips the one-minute gap. This ad is never dismissed, so "forced" never
        // reaches dismissed.
        assertTrue(success.showInterAds(activity, true, () -> dismissed.add("forced")));

        // the disconnect interstitial: status 0 blocks even a forced show
        InterDisConnect disconnect = InterDisConnect.get(app);
        disconnect.loadAds();
        AppHost.idle(Duration.ofSeconds(1));
        // setSwitch writes the remote switch and restarts AdsManager2. With status 0 the
        // disconnect ad is refused even with force set.
        setSwitch("status", 0);
        assertFalse(disconnect.showInterAds(activity, true, () -> dismissed.add("blocked")));
        setSwitch("status", 1);
        assertTrue(disconnect.showInterAds(activity, true, () -> dismissed.add("disconnect")));
        callback.onAdDismissedFullScreenContent();
        assertEquals(Arrays.asList("success", "disconnect"), dismissed);
        // Three shows: success, forced and disconnect. The blocked and refused calls never reached
        // show.
        assertEquals(3, shows.size());
    }

    @Test
    public void connectSuccessInterstitialShowsBeforeTheReport() {
        readyToConnectWithFills();
        // With inter_show_type 0, starting MainActivity does not load the connect-success
        // interstitial.
        setSwitch("inter_show_type", 0);
        open(MainActivity.class, null);
        AppHost.idle(Duration.ofSeconds(1));
        assertFalse(InterConnectSuccess.get(app).isAdloaded());
        // The first main screen is closed and dropped from screens, so only the second one reacts
        // to the connect click.
        screens.remove(0).close();
        setSwitch("inter_show_type", 1);
        MainActivity main = open(MainActivity.class, null).get();
        AppHost.idle(Duration.ofSeconds(1));
        assertTrue(InterConnectSuccess.get(app).isAdloaded());
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.view_connect).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(Arrays.asList(main), shows);
        // No activity is started while the ad is up; the report waits for the dismissal.
        assertNull(shadowOf(app).peekNextStartedActivity());
        callback.onAdDismissedFullScreenContent();
        assertEquals(ConnectReportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheExitPanelOnceItsNativeAdLoaded() {
        fill = true;
        MainActivity main = open(MainActivity.class, null).get();
        AppHost.idle(Duration.ofSeconds(1));
        // With a fill, the exit panel's native ad is drawn into its container while the main
        // screen starts.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.admob_native_ad_container)).getChildCount());
        main.onBackPressed();
        // Once its ad has loaded, back opens the exit panel instead of asking for a second press.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_ads_exit).getVisibility());
        main.findViewById(R.id.tv_exit).performClick();
        // The panel's exit button finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void disconnectInterstitialShowsBeforeTheReport() {
        readyToConnectWithFills();
        ActivityController<MainActivity> screen = open(MainActivity.class, null);
        MainActivity main = screen.get();
        main.findViewById(R.id.view_connect).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        // While connecting, the disconnect interstitial has not been loaded yet.
        assertFalse(InterDisConnect.get(app).isAdloaded());
        // back from the connect report: the resumed screen, connected, loads the disconnect interstitial
        screen.pause().resume();
        AppHost.idle(Duration.ofSeconds(2));
        assertTrue(InterDisConnect.get(app).isAdloaded());
        shows.clear();
        shadowOf(app).clearNextStartedActivities();
        // On a connected screen the connect view opens a confirmation dialog. Its positive button,
        // clicked on the next line, starts the disconnect.
        main.findViewById(R.id.view_connect).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(main), shows);
        // Nothing starts before the dismissal. Afterwards the report opens with the "action_stop"
        // action.
        assertNull(shadowOf(app).peekNextStartedActivity());
        callback.onAdDismissedFullScreenContent();
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("action_stop", report.getAction());
    }

    /** Ads fill, the VPN is allowed and a server is chosen, with no ping round running. */
    private static void readyToConnectWithFills() {
        fill = true;
        // A null prepare result means the shadowed VpnService.prepare reports no permission
        // prompt, so connecting goes ahead without one.
        ShadowVpnService.setPrepareResult(null);
        ConfigManager.getInstance().setConnectionLocked(false);
        ConfigManager.getInstance().setPrimaryEnabled(false);
        ConfigManager.getInstance().setBackupEnabled(false);
        ServerBean server = new ServerBean();
        server.setHost("127.0.0.1");
        server.setCountry("US");
        // A saved loopback server gives the connect click a current server to use.
        ConfigManager.getInstance().saveCurrentServer(server);
    }

    // Gives a headline and a call to action, and null for the body, icon and media. The native
    // views therefore have to handle a missing body, which the style test expects to be INVISIBLE.
    static NativeAd headlineAd() {
        return new NativeAd() {
            public String getHeadline() {
                return "Headline";
            }

            public String getBody() {
                return null;
            }

            public String getCallToAction() {
                return "Install";
            }

            public Image getIcon() {
                return null;
            }

            public MediaContent getMediaContent() {
                return null;
            }

            public void destroy() {
            }
        };
    }

    private void setSwitch(String key, int value) {
        // commit writes synchronously, so the value is already in the "ads_config" preferences
        // when AdsManager2.getInstance().start() runs.
        app.getSharedPreferences("ads_config", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
        AdsManager2.getInstance().start();
    }

    @Test
    public void nativeAdsDrawInFiveStylesAndStayEmptyOnNoFill() {
        NativeAdvanceView view = new NativeAdvanceView(app);
        NativeAd ad = headlineAd();
        // Each style is inflated into the same view, and the drawn NativeAdView is read back as
        // the container's first child.
        for (NativeStyle style : NativeStyle.values()) {
            view.admobInflater(ad, style);
            NativeAdView drawn = (NativeAdView) ((ViewGroup) view.findViewById(R.id.admob_native_ad_container)).getChildAt(0);
            assertEquals("Headline", ((TextView) drawn.getHeadlineView()).getText().toString());
            // getBody returns null, so the body view is kept INVISIBLE, not GONE, in every style.
            assertEquals(View.INVISIBLE, drawn.getBodyView().getVisibility());
        }
        NativeBannerView banner = new NativeBannerView(app);
        banner.admobInflater(ad);
        assertEquals("Install", ((TextView) banner.findViewById(R.id.ad_call_to_action)).getText().toString());

        List<String> heard = new ArrayList<>();
        NativeAdsListener listener = new NativeAdsListener() {
            public void onAdLoaded() {
                heard.add("loaded");
            }

            public void onAdLoadFalse() {
                heard.add("false");
            }
        };
        NativeAdvanceView empty = new NativeAdvanceView(app);
        // fill is false here, so the load answers with the no-fill error.
        new NativeAds.Builder().setAdmobId("native").setNativeAdvanceView(empty).setListener(listener).build(app).loadAds();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("false"), heard);
        // No ad, so nothing is drawn into the container.
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.admob_native_ad_container)).getChildCount());

        // with a fill the listener hears only the load, on each loadAds of the same banner ads
        fill = true;
        heard.clear();
        NativeBannerAds bannerAds = new NativeBannerAds.Builder().setAdmobId("banner").setNativeBannerView(new NativeBannerView(app))
                .setListener(listener).build(app);
        // The same NativeBannerAds is loaded twice, and each load reports onAdLoaded once, giving
        // two entries.
        bannerAds.loadAds();
        AppHost.idle(Duration.ofSeconds(1));
        bannerAds.loadAds();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("loaded", "loaded"), heard);
    }
}
