/*
 * Each value is read once, when the class loads; the fields are public and can be reassigned
 * afterwards.
 */
package com.free.base;

/**
 * The encoded config-server URL templates. Their values are hidden: they come from a setting
 * (system properties "cipher.server1" / "cipher.server2") and are empty when it is not given.
 */
public class Cipher {

    public static String server1 = System.getProperty("cipher.server1", "");
    public static String server2 = System.getProperty("cipher.server2", "");
}
