/*
 * Reads assets and streams fully into UTF-8 strings.
 */
package com.free.base.utils;

import com.free.base.helper.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    /**
     * The asset's text, or null when it cannot be read.
     */
    public static String readAsset(String name) {
        try {
            // A missing asset makes open throw IOException, which becomes null.
            return readText(Utils.getApp().getAssets().open(name));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        // The stream is closed on success and on failure alike, so callers must not reuse it.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only after all of them are read, so a multibyte character
            // split across buffers stays intact.
            return out.toString("UTF-8");
        }
    }
}
