/*
 * A process-wide LiveData of AppOpenState. setData uses setValue, so callers must be on the main
 * thread.
 */
package com.free.ads.openads;

import androidx.lifecycle.LiveData;

public class AppOpenObserver extends LiveData {


    private static AppOpenObserver instance;

    public static AppOpenObserver get() {
        if (instance == null) {
            instance = new AppOpenObserver();
        }
        return instance;
    }

    public void setData(AppOpenState state) {
        setValue(state);
    }
}
