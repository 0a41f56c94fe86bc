// Stand-in for the AppUpdater library (javiersantos, JitPack only, not served): it finds no
// update, so start() shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {
    public AppUpdater(Context context, int iconResId) {
    }

    public AppUpdater isForceUpdate(boolean forceUpdate) {
        return this;
    }

    public AppUpdater setCancelable(boolean cancelable) {
        return this;
    }

    public void start() {
    }
}
