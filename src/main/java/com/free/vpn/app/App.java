/*
 * Registers this Application with Utils right after the framework's own onCreate, which runs
 * before any screen starts.
 */
package com.free.vpn.app;

import android.app.Application;

import com.free.base.helper.util.Utils;

/**
 * Application base: sets up the shared application context.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
