/*
 * Small helpers over the wall clock and a caller-supplied date format.
 */
package com.free.base.helper.util;

import java.text.DateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Absolute distance from now, in the given unit (1 = milliseconds).
     */
    public static long getTimeSpanByNow(long millis, int unit) {
        // Direction is ignored: a time 90000 ms in the past or ahead, with unit 1000, gives 90; a
        // zero unit throws ArithmeticException.
        return Math.abs(System.currentTimeMillis() - millis) / unit;
    }

    public static String millisToString(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }
}
