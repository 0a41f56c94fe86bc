/*
 * Turns a country code into a flag image URI, either a remote URL from the stored "flag_url"
 * pattern or a resource URI of a bundled drawable found by name at run time.
 */
package com.free.base.utils;

import android.content.Context;

import com.free.base.helper.util.SpUtils;
import com.free.base.helper.util.Utils;

import java.util.Locale;

public class CountryFlagUtils {

    /**
     * The flag image URL of the country: the setting "flag_url", a pattern whose %s takes the
     * lower-case country code. While it is unset, a resource URI of the bundled flag drawable
     * "flag_xx", or null when there is none (the caller then shows its default image, as it does
     * when loading fails).
     */
    public static String getFlagUrl(String countryCode) {
        if (countryCode == null) {
            return null;
        }
        String pattern = SpUtils.getInstance().getString("flag_url");
        // An empty pattern counts as unset. Locale.ENGLISH keeps "IT" as "it" even under a Turkish
        // default locale, so for a pattern ending in "/%s.png" the code "IT" gives ".../it.png".
        if (!pattern.isEmpty()) {
            return String.format(Locale.ENGLISH, pattern, countryCode.toLowerCase(Locale.ENGLISH));
        }
        Context context = Utils.getApp();
        int id = context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so 0 maps to null.
        return id == 0 ? null : "android.resource://" + context.getPackageName() + "/" + id;
    }
}
