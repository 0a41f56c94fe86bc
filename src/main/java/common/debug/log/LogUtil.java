/*
 * Thin wrappers that send debug and info messages to logcat under one fixed tag.
 */
package common.debug.log;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
