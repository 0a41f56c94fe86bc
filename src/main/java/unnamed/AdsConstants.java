/*
 * Compile-time ad constants. PRIORITY has a single entry, so there is a single round, and both
 * interstitial ids are identical.
 */
package unnamed;

/**
 * Ad defaults. PRIORITY is a comma-separated list; only its number of entries (fallback rounds)
 * is used. The interstitial ids are Google's sample test unit.
 */
public class AdsConstants {
    public static final String PRIORITY = "admob";
    public static final String ADMOB_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String ADMOB_ID_DISCONNECT = "ca-app-pub-3940256099942544/1033173712";
}
