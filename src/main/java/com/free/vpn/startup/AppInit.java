/*
 * Seeds the configuration from the bundled "server" asset once per process. The static flag is set
 * before the read, so a missing asset is not tried again.
 */
package com.free.vpn.startup;

import com.free.allconnect.ConfigManager;
import com.free.base.utils.AssetUtils;

/**
 * One-time start-up work; later calls return at once. Hands the bundled "server" config (when the
 * build has one) to ConfigManager, which stores it on the first run only.
 */
public class AppInit {

    private static boolean done;

    public static void init() {
        if (done) {
            return;
        }
        done = true;
        String serverConfig = AssetUtils.readAsset("server");
        if (serverConfig != null) {
            ConfigManager.getInstance().initConfig(false, serverConfig);
        }
    }
}
