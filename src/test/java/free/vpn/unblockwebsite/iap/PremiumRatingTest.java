/*
 * Drives real screens under Robolectric to check two things: the premium screen when no store is
 * present, and what follows a purchase or a star rating. Every screen is built through open(),
 * which keeps its controller so tearDown can close it, and which then advances time before the
 * test reads any view. Purchases are fed straight into AnalyticsInitializer.onPurchasesUpdated.
 * The ad-free state this sets is then checked on the premium screen, the main screen, the app-open
 * LiveData and a fresh interstitial. The rating checks go through the older home screen's
 * back-press dialog and the flags kept in AppSelectionStore.
 */
package free.vpn.unblockwebsite.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.free.ads.InterAds;
import com.free.ads.openads.AppOpenObserver;
import com.free.vpn.screens.main.MainActivity;
import free.vpn.unblockwebsite.AppHost;
import free.vpn.unblockwebsite.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AnalyticsInitializer;
import unnamed.AppSelectionStore;

/** The premium screen on the real billing client with no store, and the rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class PremiumRatingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        // close() takes each screen through its remaining lifecycle, in the order the screens were
        // opened.
        for (ActivityController<?> screen : screens) screen.close();
        // Runs main-looper work queued up to one second ahead, so tasks posted while the screens
        // closed finish inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * setup() takes the activity to the resumed, visible state. A null intent lets Robolectric
     * supply a default one. The one-second AppHost.idle gives work the screen starts on opening
     * time to finish before the caller asserts on it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        AppHost.idle(Duration.ofSeconds(1));
        return screen.get();
    }

    @Test
    public void premiumFromTheMainScreenStaysUnpaidWithoutAStore() {
        // The premium button is clicked and the intent it started is then opened, so the test
        // follows the same path a user takes from the main screen.
        open(MainActivity.class, null).findViewById(R.id.view_premium).performClick();
        Intent premium = shadowOf(app).getNextStartedActivity();
        assertEquals(IapSubActivity.class.getName(), premium.getComponent().getClassName());
        IapSubActivity screen = open(IapSubActivity.class, premium);
        // The toast is the only sign of the missing store. The week, month and year price labels
        // must stay empty strings.
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.tv_cost_week, R.id.tv_cost_month, R.id.tv_cost_year}) {
            assertEquals("", ((TextView) screen.findViewById(id)).getText().toString());
        }
        // Every buy button and the restore link are clicked. None of them may start a screen,
        // finish this one or make the app ad-free.
        for (int id : new int[] {R.id.view_week, R.id.view_remove_ads, R.id.viewYear, R.id.tv_restore_purchase}) {
            screen.findViewById(id).performClick();
        }
        AppHost.idle(Duration.ofSeconds(1));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertFalse(AnalyticsInitializer.getInstance().isAdFree());
    }

    @Test
    public void aPurchaseClosesThePremiumScreenAndEndsTheAds() throws Exception {
        // Opened with a null intent, so the screen is not reached from the main screen here.
        IapSubActivity screen = open(IapSubActivity.class, null);
        // the store's answer to a purchase, given by the test itself
        Purchase purchase = new Purchase("{\"productId\":\"swiftvpn_one_year\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "");
        // The test supplies an acknowledged purchase of the yearly product with an empty
        // signature, passed with an OK result. This skips any billing flow, and is enough to
        // finish the screen and set the ad-free flag.
        AnalyticsInitializer.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Arrays.asList(purchase));
        AppHost.idle(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertTrue(AnalyticsInitializer.getInstance().isAdFree());

        // Records every value the app-open LiveData sends while the main screen opens.
        List<Object> states = new ArrayList<>();
        Observer<Object> observer = states::add;
        AppOpenObserver.get().observeForever(observer);
        // observeForever delivers the LiveData's current value at once if it holds one, so that
        // value is dropped before the main screen is built.
        states.clear();
        MainActivity main = open(MainActivity.class, null);
        // The observer is removed before the assertions so it can't outlive this test.
        AppOpenObserver.get().removeObserver(observer);
        assertTrue(states.isEmpty());
        // When ad-free, the main screen adds no banner, hides the premium button and sends no
        // app-open state.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner_ads_container)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.view_premium).getVisibility());
        // A new interstitial with id "inter" must not even begin loading once ad-free.
        InterAds inter = new InterAds.Builder().setAdmobId("inter").build(app);
        inter.loadAds();
        assertFalse(inter.isAdLoading());
    }

    @Test
    public void ratingOfFourOrLessThanksAndFiveOpensTheStore() {
        // the older home screen offers the rating on back while neither rated nor "later"
        Activity home = open(free.vpn.unblockwebsite.home.MainActivity.class, null);
        // The same store instance is read after each rating to check the rated and later flags.
        AppSelectionStore store = AppSelectionStore.getInstance(home);

        // Four stars shows the d8 string as a toast, marks the app rated and starts nothing.
        rate(home, R.id.asr_iv_fourth_normal_star);
        assertEquals(app.getString(R.string.d8), ShadowToast.getTextOfLatestToast());
        assertTrue(store.isRated());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The rated flag is cleared so the next back press offers the dialog again. Five stars
        // then opens the store page for this package.
        store.setRated(false);
        rate(home, R.id.asr_iv_fifth_normal_star);
        assertEquals("market://details?id=free.vpn.unblockwebsite", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(store.isRated());

        // The third pass presses the negative button instead. It must set the later flag and leave
        // the home screen open.
        store.setRated(false);
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isRatingLater());
        assertFalse(home.isFinishing());
    }

    /**
     * Shows the dialog with a back press, lets two seconds of main-looper time pass, clicks the
     * star, lets one more second pass, then presses the positive button. The last idle runs what
     * that click posted, so callers see the stored result.
     */
    private static void rate(Activity home, int star) {
        home.onBackPressed();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shown.findViewById(star).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
