/*
 * Callback for BoostManager.setBoosting: onProgress once per scanned process, then onFinished.
 */
package unnamed;

import java.util.List;

public interface BoostListener {
    void onFinished();

    void onProgress(long progress, long total, List<RunningAppInfo> runningApps);
}
