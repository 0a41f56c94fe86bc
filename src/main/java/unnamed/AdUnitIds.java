/*
 * Ad unit id constants read statically; the primary and backup app-open ids hold the same value.
 */
package unnamed;

/**
 * AdMob unit ids of the app-open ads and the server-list banner (Google's sample test units).
 */
public class AdUnitIds {
    public static final String APP_OPEN_ID = "ca-app-pub-3940256099942544/9257395921";
    public static final String APP_OPEN_ID_BACKUP = "ca-app-pub-3940256099942544/9257395921";
    public static final String BANNER = "ca-app-pub-3940256099942544/9214589741";
}
