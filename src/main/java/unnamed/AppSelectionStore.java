/*
 * Singleton over the "app_selection_store" preference file, bound to the application context.
 * Every getter reads the file and every setter writes it with apply. The instance keeps no state
 * of its own, so any instance sees the same values.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's own preferences: first start, launch count, language, rating state, the force-update
 * flag, the chooser-ad time and the package list chosen in AddAppActivity.
 */
public class AppSelectionStore {
    /**
     * Five minutes in milliseconds: 300000.
     */
    private static final long CHOOSER_AD_INTERVAL = 5 * 60 * 1000;
    private static AppSelectionStore instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppSelectionStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("app_selection_store", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized AppSelectionStore getInstance(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different context replaces the instance. With the usual single application context,
        // one instance lives for the whole process.
        if (instance == null || instance.context != app) {
            instance = new AppSelectionStore(app);
        }
        return instance;
    }

    /**
     * Reads the preference file now, so later reads do not wait for it.
     */
    public void load() {
        // getAll waits until the file is loaded, so calling this early saves later reads that
        // wait.
        prefs.getAll();
    }

    public void setStarted(boolean started) {
        prefs.edit().putBoolean("started", started).apply();
    }

    public int getLaunchCount() {
        return prefs.getInt("launch_count", 0);
    }

    public void setLaunchCount(int count) {
        prefs.edit().putInt("launch_count", count).apply();
    }

    public String getLanguage() {
        return prefs.getString("language", "");
    }

    public void setLanguage(String code) {
        prefs.edit().putString("language", code).apply();
    }

    /**
     * True while no language has been chosen yet.
     */
    public boolean shouldShowLanguage() {
        // Storing an empty string as the language makes the screen show again.
        return TextUtils.isEmpty(getLanguage());
    }

    public boolean isRated() {
        return prefs.getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        prefs.edit().putBoolean("rated", rated).apply();
    }

    public boolean isRatingLater() {
        return prefs.getBoolean("rating_later", false);
    }

    public void setRatingLater(boolean later) {
        prefs.edit().putBoolean("rating_later", later).apply();
    }

    /**
     * The force-update flag of the remote settings, stored by MainActivity.checkUpdateApp.
     */
    public boolean isUpdatePending() {
        return prefs.getBoolean("force_update", false);
    }

    public void setForceUpdate(boolean forceUpdate) {
        prefs.edit().putBoolean("force_update", forceUpdate).apply();
    }

    public void setChooserAdTime(long time) {
        prefs.edit().putLong("chooser_ad_time", time).apply();
    }

    /**
     * True once CHOOSER_AD_INTERVAL has passed since the last chooser ad attempt.
     */
    public boolean shouldShowChooserAd() {
        // With no stored time the fallback is 0, so the difference spans the whole epoch and the
        // first check is true. The comparison is strict, so exactly 300000 ms later still gives
        // false.
        return System.currentTimeMillis() - prefs.getLong("chooser_ad_time", 0) > CHOOSER_AD_INTERVAL;
    }

    /**
     * A new mutable list on every call.
     */
    public List<String> getPackages() {
        String packages = prefs.getString("packages", "");
        // savePackages stores the list joined by commas. An empty string stands for an empty list
        // and reads back as an empty list, not as one empty entry.
        return TextUtils.isEmpty(packages) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(packages.split(",")));
    }

    public void savePackages(List<String> packages) {
        prefs.edit().putString("packages", TextUtils.join(",", packages)).apply();
    }
}
