/*
 * Callback for BoostManager.finishBoost: onProgress after each package, then onStopped.
 */
package unnamed;

public interface StopListener {
    void onStopped();

    void onProgress(long progress, long total);
}
