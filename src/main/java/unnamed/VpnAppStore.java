/*
 * Stores a package list as one comma-joined string in the private vpn_apps preferences.
 * getInstance builds a new wrapper on each call, all over the same file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stored packages the VPN leaves out of the tunnel, in saved order. */
public class VpnAppStore {
    private static final String KEY_PACKAGES = "vpn_excluded_packages";
    private final SharedPreferences prefs;

    private VpnAppStore(Context context) {
        prefs = context.getSharedPreferences("vpn_apps", Context.MODE_PRIVATE);
    }

    public static VpnAppStore getInstance(Context context) {
        return new VpnAppStore(context);
    }

    public List<String> getPackages() {
        String saved = prefs.getString(KEY_PACKAGES, "");
        // Nothing saved gives an empty list; otherwise "a,b" becomes [a, b], in a new mutable
        // list.
        return saved.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved.split(",")));
    }

    public void savePackages(List<String> packages) {
        // apply writes asynchronously, and an empty list saves an empty string.
        prefs.edit().putString(KEY_PACKAGES, TextUtils.join(",", packages)).apply();
    }
}
