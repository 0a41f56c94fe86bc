// Stand-in for the CipherClient class the Cipher.so Gradle plugin generates (hidden ad unit ids in
// a native library). Nothing is decoded: each value comes from the setting "cipher.<name>", empty when unset.
package net.idik.lib.cipher.so;

/**
 * Every accessor goes through get, so all values come from system properties rather than native
 * code.
 */
public class CipherClient {
    private static String get(String name) {
        return System.getProperty("cipher." + name, "");
    }

    public static String admob_nt_home() {
        return get("admob_nt_home");
    }

    public static String admob_nt_boost_app() {
        return get("admob_nt_boost_app");
    }

    public static String fan_native_ad_home() {
        return get("fan_native_ad_home");
    }

    public static String fan_choose_server() {
        return get("fan_choose_server");
    }

    public static String fan_nt_home() {
        return get("fan_nt_home");
    }
}
