/*
 * Static receivers that the config load calls with the minimum version and ad location.
 */
package com.free.base;

/**
 * Remote-config values handed over by the config load.
 */
public class BaseConfig {

    public static void setMinVersion(int version) {
    }

    public static void setAdLocation(int location) {
    }
}
