/*
 * All reads and writes go to one private preferences file named spUtils through a lazily created
 * shared instance.
 */
package com.free.base.helper.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences wrapper. Absent keys give "", -1 (long), false or the given default.
 */
public class SpUtils {

    private static SpUtils instance;
    private final SharedPreferences sp;

    private SpUtils() {
        sp = Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so only one instance is made; the first call must come after Utils.init,
     * because the constructor needs the application.
     */
    public static synchronized SpUtils getInstance() {
        if (instance == null) {
            instance = new SpUtils();
        }
        return instance;
    }

    public String getString(String key) {
        // A key stored as another type makes the getter throw ClassCastException.
        return sp.getString(key, "");
    }

    public long getLong(String key) {
        // A stored -1 cannot be told apart from an absent key.
        return sp.getLong(key, -1L);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // it sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
