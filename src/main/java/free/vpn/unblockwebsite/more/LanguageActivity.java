/*
 * Lets the user pick the app language from a fixed list of ten codes shown in a RecyclerView. The
 * ex_from_splash extra chooses between two flows: from the splash screen the back arrow is hidden,
 * and both confirming and pressing back open MainActivity; otherwise back only finishes.
 * Confirming stores the chosen code in AppSelectionStore and applies it through LocaleHelper.
 * Outside the splash flow, it then posts a CloseEvent so subscribing screens close before
 * MainActivity is reopened.
 */
package free.vpn.unblockwebsite.more;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.ads.NativeAdvanceView;
import com.free.vpn.screens.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSelectionStore;
import unnamed.BaseActivity;
import unnamed.CloseEvent;
import unnamed.LanguageAdapter;
import unnamed.LanguageItem;
import unnamed.LocaleHelper;
import free.vpn.unblockwebsite.R;
import org.greenrobot.eventbus.EventBus;
import androidx.core.view.WindowCompat;

public class LanguageActivity extends BaseActivity {
    public ImageView backButton;
    public ImageView doneButton;
    public RecyclerView languageList;
    public LanguageAdapter languageAdapter;

    public View adsContainer;
    public NativeAdvanceView adView;

    /**
     * True when the activity is launched with ex_from_splash; applyLanguage, loadLanguages and
     * onBackPressed all read it.
     */
    public boolean fromSplash;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);

        // white status bar with dark icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.white));
            WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(true);
        }

        backButton = findViewById(R.id.iv_back);
        doneButton = findViewById(R.id.iv_done);
        languageList = findViewById(R.id.recycle_language);
        adsContainer = findViewById(R.id.view_ads);
        adView = findViewById(R.id.nativeAdvanceView);

        fromSplash = getIntent().getBooleanExtra("ex_from_splash", false);
        if (fromSplash) {
            // Only the arrow is hidden; in this flow the system back button still goes on to
            // MainActivity.
            backButton.setVisibility(View.GONE);
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDone(LanguageActivity.this);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        languageAdapter = new LanguageAdapter(this);
        languageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        languageList.setAdapter(languageAdapter);
        loadLanguages();
    }

    public static void confirmDone(LanguageActivity activity) {
        activity.applyLanguage();
    }

    public final void applyLanguage() {
        // A null or empty code means nothing is selected, so a toast asks for a choice and nothing
        // is saved.
        String code = languageAdapter.getSelectedLanguage();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.choose_language), Toast.LENGTH_SHORT).show();
            return;
        }
        String oldcode = AppSelectionStore.getInstance(this).getLanguage();
        // Outside the splash flow, choosing the current language closes the screen without a
        // restart; the comparison ignores case, so "EN" matches "en". From the splash flow the
        // choice is always saved and applied, even when unchanged.
        if (!fromSplash && code.equalsIgnoreCase(oldcode)) {
            finish();
            return;
        }
        AppSelectionStore.getInstance(this).setLanguage(code);

        // Screens created afterwards wrap their context through LocaleHelper.wrap in
        // attachBaseContext.
        LocaleHelper.applyLocale(this, code);

        if (fromSplash) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // close the other screens, then reopen the main screen in the new language
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CloseEvent());
                Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 100L);
    }

    public final void loadLanguages() {
        // Each item takes a flag drawable, a name string, a boolean set to false for every entry,
        // and the code that applyLanguage saves; the order of the list is the display order.
        LanguageItem langEN = new LanguageItem(R.drawable.flag_us, R.string.language_en, false,
                "en");
        LanguageItem langDE = new LanguageItem(R.drawable.flag_de, R.string.language_de, false,
                "de");
        LanguageItem langES = new LanguageItem(R.drawable.flag_es, R.string.language_es, false,
                "es");
        LanguageItem langHI = new LanguageItem(R.drawable.flag_hi, R.string.language_hi_in,
                false, "hi");
        LanguageItem langIN = new LanguageItem(R.drawable.flag_in, R.string.language_in, false,
                "id");
        LanguageItem langIT = new LanguageItem(R.drawable.flag_it, R.string.language_it, false,
                "it");
        LanguageItem langPL = new LanguageItem(R.drawable.flag_pl, R.string.language_pl, false,
                "pl");
        LanguageItem langBR = new LanguageItem(R.drawable.flag_pt, R.string.language_br, false,
                "pt");
        LanguageItem langTR = new LanguageItem(R.drawable.flag_tr, R.string.language_tr, false,
                "tr");
        LanguageItem langVN = new LanguageItem(R.drawable.flag_vn, R.string.language_vn, false,
                "vi");
        List<LanguageItem> languages = new ArrayList<>();
        languages.add(langEN);
        languages.add(langDE);
        languages.add(langES);
        languages.add(langHI);
        languages.add(langIN);
        languages.add(langIT);
        languages.add(langPL);
        languages.add(langBR);
        languages.add(langTR);
        languages.add(langVN);

        // The adapter also receives fromSplash along with the list.
        languageAdapter.setData(languages, fromSplash);
    }

    @Override
    public void onBackPressed() {
        // From the splash flow, back continues to MainActivity rather than only finishing.
        if (fromSplash) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
