/*
 * Follows the app from the launcher intent into the splash and on to the main screen, both when
 * the splash moves on by itself and when Start is pressed. It also covers what happens if the
 * splash is left while it waits. Further tests cover the policy and terms pages, the forced update
 * dialog and the main screen's double back press. launch() builds the splash from the package's
 * launch intent. remote() writes an int option into the "ads_config" preferences and restarts
 * AdsManager2 so the next screen reads it. Started screens are read from the application with
 * next() and built from those same intents.
 */
package free.vpn.unblockwebsite.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.free.allconnect.service.AllStateService;
import com.free.vpn.screens.main.MainActivity;
import com.free.vpn.screens.main.fragment.ConnectFragment;
import free.vpn.unblockwebsite.AppHost;
import free.vpn.unblockwebsite.R;
import java.io.InputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AdsManager2;
import unnamed.AppSelectionStore;

/** The launch from the launcher, the Start button, the policy and terms pages, the main screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * Uses the package's own launch intent, so the test sees the splash the way the launcher
     * starts it.
     */
    private ActivityController<SplashActivity> launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * commit() writes before start() runs, so AdsManager2 picks up the new value.
     */
    private void remote(String key, int value) {
        app.getSharedPreferences("ads_config", 0).edit().putInt(key, value).commit();
        AdsManager2.getInstance().start();
    }

    @Test
    public void launcherStartsSplashThenIdleMainScreen() {
        // Before the wait the start view is visible. Once the splash moves on, it is invisible,
        // the splash is finishing and the main screen has been started.
        SplashActivity splash = launch().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.view_start).getVisibility());
        AppHost.idle(Duration.ofSeconds(3)); // consent answers, the app-open ad has no fill: well before the 15 s timeout
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.view_start).getVisibility());
        assertTrue(splash.isFinishing());
        Intent intent = next();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        // The main screen built from that intent must be idle: connect state DISABLED, the
        // op_connect text, no connecting background, banner or exit-ad view, no dialog and no
        // further screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppHost.idle(Duration.ofSeconds(2));
        ConnectFragment fragment = (ConnectFragment) main.getSupportFragmentManager().findFragmentById(R.id.connectFragment);
        assertEquals(AllStateService.ConnectState.DISABLED, fragment.getConnectState());
        assertEquals(app.getString(R.string.op_connect), ((TextView) main.findViewById(R.id.tv_connect)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.view_bg_connecting).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_banner_ads).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_ads_exit).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(next());
    }

    @Test
    public void startButtonLeadsToLanguageOnFirstRunElseToMain() {
        // The option turning the picker on is set once, then the launch runs twice. An empty
        // stored language must lead to LanguageActivity and "de" to the main screen, and both
        // intents carry ex_from_splash.
        remote("language_option", 1);
        for (String stored : new String[]{"", "de"}) {
            AppSelectionStore.getInstance(app).setLanguage(stored);
            SplashActivity splash = launch().get();
            splash.findViewById(R.id.btn_start).performClick();
            // Start shows the loading view, and 1.5 s is enough for the splash to finish.
            assertEquals(View.VISIBLE, splash.findViewById(R.id.view_load_ads).getVisibility());
            AppHost.idle(Duration.ofMillis(1500));
            assertTrue(splash.isFinishing());
            Intent intent = next();
            assertEquals((stored.isEmpty() ? LanguageActivity.class : MainActivity.class).getName(),
                    intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("ex_from_splash", false));
        }
    }

    @Test
    public void splashLeftWhileWaitingMovesOnOnlyWhenBack() {
        ActivityController<SplashActivity> controller = launch();
        // The splash is stopped before any wait, so everything it waits for finishes in the
        // background.
        controller.pause().stop();
        AppHost.idle(Duration.ofSeconds(20)); // consent, no fill and the timeout pass in the background
        assertNull(next());
        // No idle follows resume, so the main screen is started by the return itself.
        controller.restart().resume();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void policyAndTermsLinksShowTheirPages() throws Exception {
        SplashActivity splash = launch().get();
        // Three parallel arrays indexed by i: the link, the title string it must show and the
        // asset page it must load.
        int[] links = {R.id.tv_policy, R.id.tv_terms_of_service};
        int[] titles = {R.string.about_policy, R.string.about_tos};
        String[] pages = {"privacy_policy.html", "terms_and_conditions.html"};
        for (int i = 0; i < 2; i++) {
            splash.findViewById(links[i]).performClick();
            PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, next()).setup().get();
            assertEquals(app.getString(titles[i]), policy.titleView.getText().toString());
            // The page must be the asset's file URL, and the asset must contain the title as an h2
            // heading.
            assertEquals("file:///android_asset/" + pages[i], shadowOf(policy.webView).getLastLoadedUrl());
            try (InputStream in = app.getAssets().open(pages[i])) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h2>" + app.getString(titles[i]) + "</h2>"));
            }
        }
    }

    @Test
    public void newerServerVersionShowsUpdateDialogThatOpensTheStore() {
        remote("update_version_code", 2);
        // remote() only writes ints, so force_update is put as a boolean directly, and start()
        // runs again so both values are read.
        app.getSharedPreferences("ads_config", 0).edit().putBoolean("force_update", true).commit();
        AdsManager2.getInstance().start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The forced dialog can't be cancelled, marks an update pending, and its button opens the
        // store page.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(AppSelectionStore.getInstance(app).isUpdatePending());
        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
    }

    @Test
    public void backOnMainScreenNeedsASecondPressWithinTwoSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only shows the exit toast.
        main.onBackPressed();
        assertEquals(app.getString(R.string.main_exit_message), ShadowToast.getTextOfLatestToast());
        // After two seconds the window has passed, so the next press counts as a first press again
        // and does not finish. A press right after it closes the screen.
        AppHost.idle(Duration.ofSeconds(2));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
