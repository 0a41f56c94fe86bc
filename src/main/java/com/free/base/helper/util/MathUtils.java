/*
 * Integer division helpers whose results truncate toward zero, e.g. toSeconds(2500, 1000) is 2; a
 * zero divisor throws ArithmeticException.
 */
package com.free.base.helper.util;

public class MathUtils {

    public static long divide(long value, int divisor) {
        return value / divisor;
    }

    public static long toSeconds(long millis, int factor) {
        return divide(millis, factor);
    }

    public static long differenceInSeconds(long start, long end, int factor) {
        return divide(start - end, factor);
    }
}
