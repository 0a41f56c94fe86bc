/*
 * Reads this app's own version code from the package manager, returning -1 when it cannot.
 */
package com.free.base.helper.util;

import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The app's version code, or -1 if it cannot be read.
     */
    public static int getVersionCode() {
        try {
            return Utils.getApp().getPackageManager().getPackageInfo(Utils.getApp().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
