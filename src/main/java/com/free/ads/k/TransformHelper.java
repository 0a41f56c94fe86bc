/*
 * Derives a code string from the app's package name. The name's bytes are hashed with SHA-1,
 * written as uppercase hex, reversed and clipped. Data flows through sha1, toHex, ReverseHelper
 * and ClipHelper in that order.
 */
package com.free.ads.k;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TransformHelper {

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static String toHex(byte[] data) {
        if (data == null || data.length <= 0) {
            return "";
        }
        int l = data.length;
        // Each byte becomes two hex chars, so a 20-byte SHA-1 digest gives 40 chars.
        int out_len = l << 1;
        char[] out = new char[out_len];
        int j = 0;
        for (int i = 0; i < l; i++) {
            // Masking with 0xF0 before the unsigned shift keeps negative bytes from
            // sign-extending; for example, byte -1 (0xFF) gives 'F' then 'F'.
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return new String(out);
    }


    /**
     * Null or empty input returns null, which toHex turns into an empty string.
     */
    private static byte[] sha1(byte[] data) {
        if (data != null && data.length > 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                digest.update(data);
                return digest.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    private static String sha1Hex(byte[] bytes) {
        return toHex(sha1(bytes));
    }


    public static String getAppCode(Context context) {
        return transform(context.getApplicationContext().getPackageName());
    }

    public static String transform(String text) {
        // The 40-char hex string is reversed, and then ClipHelper keeps 32 of its chars. getBytes
        // uses the platform default charset.
        return ClipHelper.clip(ReverseHelper.reverse(sha1Hex(text.getBytes())));
    }
}
