/*
 * A single shared instance that opens the main screen from code that holds only the application
 * context.
 */
package com.free.base;

import android.content.Intent;

import com.free.base.helper.util.Utils;
import com.free.vpn.screens.main.MainActivity;

public class AppManager {

    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Brings the main screen to the front (starting it if needed).
     */
    public void showMain() {
        Intent intent = new Intent(Utils.getApp(), MainActivity.class);
        // NEW_TASK is required when starting from the application context; REORDER_TO_FRONT reuses
        // a running MainActivity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Utils.getApp().startActivity(intent);
    }
}
