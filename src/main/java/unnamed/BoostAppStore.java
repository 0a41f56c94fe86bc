/*
 * Thin per-call wrapper: each getInstance builds a new object, and getPackageNames reads
 * AppSelectionStore through the same context on every call, so nothing is cached here.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/** The booster's apps: the packages AddAppActivity saves in AppSelectionStore. */
public class BoostAppStore {
    private final Context context;

    private BoostAppStore(Context context) {
        this.context = context;
    }

    public static BoostAppStore getInstance(Context context) {
        return new BoostAppStore(context);
    }

    public List<String> getPackageNames() {
        return AppSelectionStore.getInstance(context).getPackages();
    }
}
