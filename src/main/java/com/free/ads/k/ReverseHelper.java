/*
 * Reverses a string by swapping chars from both ends; null gives an empty string.
 */
package com.free.ads.k;

public class ReverseHelper {

    public static String reverse(String str) {
        if (str == null) {
            return "";
        }
        int length = str.length();
        if (length <= 1) {
            return str;
        }
        // Half rounds down, so an odd length leaves the middle char in place; for example, "abc"
        // swaps only indices 0 and 2.
        int half = length >> 1;
        char[] chars = str.toCharArray();
        char temp;
        for (int i = 0; i < half; i++) {
            temp = chars[i];
            chars[i] = chars[length - i - 1];
            chars[length - i - 1] = temp;
        }
        return new String(chars);
    }

}
