/*
 * A static holder: getApp returns null until init runs, and until then getSource throws
 * NullPointerException.
 */
package com.free.base.helper.util;

import android.app.Application;

/**
 * Holds the one application context; set by com.free.vpn.app.App.
 */
public class Utils {

    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }

    /**
     * The package name of the app.
     */
    public static String getSource() {
        return app.getPackageName();
    }
}
