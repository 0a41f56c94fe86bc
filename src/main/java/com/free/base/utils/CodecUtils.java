/*
 * Both methods return their argument as is, null included, so encode and decode undo each other.
 */
package com.free.base.utils;

/**
 * Stands where the app's string codec was. The encoded values are hidden, so no codec is
 * written: both directions hand the text on unchanged.
 */
public class CodecUtils {

    public static String decode(String text) {
        return text;
    }

    public static String encode(String text) {
        return text;
    }
}
