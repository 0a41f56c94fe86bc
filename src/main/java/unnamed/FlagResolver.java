/*
 * Finds the drawable field named flag_ plus the lower-cased code by reflection on R.drawable. Any
 * failure yields default_flag, including a missing field or a null code.
 */
package unnamed;

import java.util.Locale;

import free.vpn.unblockwebsite.R;

/**
 * Country code to flag drawable (R.drawable.flag_xx), default_flag when there is none.
 */
public class FlagResolver {
    private static final FlagResolver instance = new FlagResolver();

    public static FlagResolver getInstance() {
        return instance;
    }

    public int getFlagRes(String country) {
        try {
            return R.drawable.class.getField("flag_" + country.toLowerCase(Locale.US)).getInt(null);
        } catch (Exception e) {
            return R.drawable.default_flag;
        }
    }
}
