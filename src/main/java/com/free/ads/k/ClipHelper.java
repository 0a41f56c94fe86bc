/*
 * Returns text shorter than 40 chars unchanged; otherwise returns the 32 chars at indices 4
 * through 35.
 */
package com.free.ads.k;

public class ClipHelper {

    public static String clip(String text) {
        if (text.length() < 40) {
            return text;
        } else {
            return text.substring(4, 36);
        }
    }

}
