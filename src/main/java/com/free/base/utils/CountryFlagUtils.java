package com.free.base.utils;

import android.content.Context;

import com.free.base.helper.util.Utils;

import java.util.Locale;

public class CountryFlagUtils {

    /**
     * A resource URI of the bundled flag drawable "flag_xx" for the country, or null when there is
     * none (the caller then shows its default image).
     */
    public static String getFlagUrl(String countryCode) {
        if (countryCode == null) {
            return null;
        }
        Context context = Utils.getApp();
        int id = context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
        return id == 0 ? null : "android.resource://" + context.getPackageName() + "/" + id;
    }
}
