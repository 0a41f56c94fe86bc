/*
 * Two routes to a language. wrap returns a new context whose configuration carries the stored
 * code, for use when a component attaches. applyLocale changes the JVM default and updates, in
 * place, the resources of an existing context and of the application.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language chosen in LanguageActivity (AppSelectionStore.getLanguage) applied to contexts.
 */
public class LocaleHelper {
    /**
     * For attachBaseContext: the base with the stored language, or the base itself when none is
     * stored.
     */
    public static Context wrap(Context base) {
        String code = AppSelectionStore.getInstance(base).getLanguage();
        if (TextUtils.isEmpty(code)) return base;
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // The code is used as a bare language, so a value such as "pt" yields a locale with no
        // country.
        config.setLocale(new Locale(code));
        return base.createConfigurationContext(config);
    }

    /**
     * Makes code the default locale and the locale of this context's and the application's
     * resources.
     */
    public static void applyLocale(Context context, String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        for (Context c : new Context[]{context, context.getApplicationContext()}) {
            Resources res = c.getResources();
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
