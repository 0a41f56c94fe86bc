package unnamed;

import android.content.Context;

/**
 * Called first in MainApplication.attachBaseContext. With minSdk 21 the runtime loads every dex
 * file itself, so there is nothing to install.
 */
public class ContextInstaller {
    public static void install(Context context) {
    }
}
