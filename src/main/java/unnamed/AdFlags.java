/*
 * One process-wide flag, false until set and not kept across restarts.
 */
package unnamed;

/**
 * Set once the splash app-open ad has been dismissed.
 */
public class AdFlags {
    public static boolean shown;
}
