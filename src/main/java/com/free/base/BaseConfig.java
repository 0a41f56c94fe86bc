package com.free.base;

/**
 * Remote-config values handed over by the config load.
 */
public class BaseConfig {

    private static int minVersion = -1;
    private static int adLocation;

    public static void setMinVersion(int version) {
        minVersion = version;
    }

    public static void setAdLocation(int location) {
        adLocation = location;
    }
}
