/*
 * Checks the language picker, both on first run from the splash and from About, along with the
 * intents the About rows send and the way a stored language changes the strings screens show.
 * languageFromSplash writes the remote option that turns the picker on, restarts AdsManager2 so it
 * reads that option, runs the splash for three seconds and opens the screen the splash started.
 * choose scrolls the row into the list, clicks it and presses Done. Each test then follows the
 * started intents with next() and checks the stored value and the localized text of the screens it
 * reaches.
 */
package free.vpn.unblockwebsite.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.free.vpn.screens.main.MainActivity;
import free.vpn.unblockwebsite.AppHost;
import free.vpn.unblockwebsite.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import unnamed.AdsManager2;
import unnamed.AppSelectionStore;

/** The language screen from the splash and from About, the About rows, the stored locale. */
@RunWith(RobolectricTestRunner.class)
public class LanguageAboutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * Takes the next intent started through the application and removes it from the queue, so each
     * call sees a new one. It gives null once none are left, which sameLanguageFromAboutOnlyCloses
     * relies on.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private LanguageActivity languageFromSplash() {
        // commit() writes synchronously, and it must come before start() so AdsManager2 reads the
        // new option.
        app.getSharedPreferences("ads_config", 0).edit().putInt("language_option", 1).commit();
        AdsManager2.getInstance().start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Three seconds let the splash finish and start the language screen. Its controller is not
        // kept.
        AppHost.idle(Duration.ofSeconds(3));
        return Robolectric.buildActivity(LanguageActivity.class, next()).setup().get();
    }

    private static void choose(LanguageActivity language, int position) {
        RecyclerView list = language.findViewById(R.id.recycle_language);
        // Rows are only bound after layout, so the list is scrolled and the looper idled before
        // findViewHolderForAdapterPosition, which gives null for an unbound row.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        language.findViewById(R.id.iv_done).performClick();
    }

    @Test
    public void firstRunChoosesLanguageThenMainScreenRunsInIt() {
        LanguageActivity language = languageFromSplash();
        // Opened from the splash, the picker hides its back button.
        assertEquals(View.GONE, language.findViewById(R.id.iv_back).getVisibility());
        RecyclerView list = language.findViewById(R.id.recycle_language);
        // Ten languages are listed. The first row has a flag image at child 0 and the English name
        // at child 1.
        assertEquals(10, list.getAdapter().getItemCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
        assertEquals(app.getString(R.string.language_en), ((TextView) row.getChildAt(1)).getText().toString());

        // Done with nothing chosen shows the choose_language toast and keeps the picker open.
        language.findViewById(R.id.iv_done).performClick();
        assertEquals(app.getString(R.string.choose_language), ShadowToast.getTextOfLatestToast());
        assertFalse(language.isFinishing());

        // Row 1 stores "de" and closes the picker. The main screen it starts must show German
        // text.
        choose(language, 1);
        assertEquals("de", AppSelectionStore.getInstance(app).getLanguage());
        assertTrue(language.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        assertEquals("Zum Verbinden tippen", text(main, R.id.tv_connect));
    }

    @Test
    public void backOnFirstRunLanguageScreenOpensMainScreen() {
        LanguageActivity language = languageFromSplash();
        // Back on the first-run picker goes to the main screen. No language was chosen, so
        // shouldShowLanguage stays true.
        language.onBackPressed();
        assertTrue(language.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(AppSelectionStore.getInstance(app).shouldShowLanguage());
    }

    @Test
    public void aboutRowsOpenTheirTargetsAndLanguageChangeClosesScreens() {
        // The language is stored before the main screen is built, so main and About both show
        // German text.
        AppSelectionStore.getInstance(app).setLanguage("de");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next()).setup().get();
        AppHost.idle(Duration.ofSeconds(3));
        assertEquals("V 1.0", about.versionView.getText().toString());
        assertEquals("Bewerte uns", text(about, R.id.tv_rate));
        assertEquals(View.GONE, about.privacySettingView.getVisibility()); // the UMP stand-in: not required

        // The package name builds the expected store, share and subscription links below.
        String pkg = app.getPackageName();
        about.findViewById(R.id.tv_policy).performClick();
        // Each getBooleanExtra default is the opposite of the expected value, so a missing extra
        // fails the check. Policy must send true and terms must send false, both to
        // PolicyActivity.
        assertTrue(next().getBooleanExtra("key_policy", false));
        about.findViewById(R.id.tv_tos).performClick();
        Intent terms = next();
        assertEquals(PolicyActivity.class.getName(), terms.getComponent().getClassName());
        assertFalse(terms.getBooleanExtra("key_policy", true));
        about.findViewById(R.id.tv_rate).performClick();
        assertEquals("market://details?id=" + pkg, next().getDataString());
        about.findViewById(R.id.tv_feedback).performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The share row starts a chooser, so the share intent itself is read from its
        // EXTRA_INTENT.
        about.findViewById(R.id.tv_share).performClick();
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + pkg));
        about.findViewById(R.id.tv_sub_manager).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + pkg, next().getDataString());
        // Opened from About, the picker shows its back button and preselects the stored "de".
        about.findViewById(R.id.tv_language).performClick();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, next()).setup().get();
        assertEquals(View.VISIBLE, language.findViewById(R.id.iv_back).getVisibility());
        assertEquals("de", ((unnamed.LanguageAdapter) ((RecyclerView) language.findViewById(R.id.recycle_language))
                .getAdapter()).getSelectedLanguage());
        // Row 2 stores "es". After 100 ms the main, About and picker screens are all finishing,
        // and a new main screen starts in Spanish.
        choose(language, 2);
        assertEquals("es", AppSelectionStore.getInstance(app).getLanguage());
        AppHost.idle(Duration.ofMillis(100));
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
        assertTrue(language.isFinishing());
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        assertEquals("Toca para conectar", text(reopened, R.id.tv_connect));
    }

    @Test
    public void sameLanguageFromAboutOnlyCloses() {
        // With "es" already stored, Done without a new choice only finishes the picker and starts
        // no screen.
        AppSelectionStore.getInstance(app).setLanguage("es");
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        language.findViewById(R.id.iv_done).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertTrue(language.isFinishing());
        assertNull(next());
    }

    @Test
    public void storedLanguageAppliesToScreensThatWrapTheirContext() {
        // the picker stores "id" for Indonesian: Android's resources name it "in"
        AppSelectionStore.getInstance(app).setLanguage("id");
        assertEquals("Ketuk untuk menghubungkan", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tv_connect));
        assertEquals("Beri kami rating", text(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.id.tv_rate));
        assertEquals("Bahasa", Robolectric.buildActivity(LanguageActivity.class).setup().get().getString(R.string.about_language));
    }
}
