/*
 * Scans running processes and kills background ones, reporting through two listeners.
 * setBoosting(true) rebuilds runningApps from ActivityManager and reports to the BoostListener
 * after each process. finishBoost then walks that same list, calling killBackgroundProcesses per
 * package and reporting to the StopListener. Each listener must be set before its matching call,
 * and finishBoost acts only on what the last scan collected.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Goes over the device's running apps: lists them, then stops those that run in the background. */
public class BoostManager {
    private final ActivityManager activityManager;
    private final String ownPackage;
    private final List<RunningAppInfo> runningApps = new ArrayList<>();
    private BoostListener boostListener;
    private StopListener stopListener;

    public BoostManager(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ownPackage = context.getPackageName();
    }

    public void setBoostListener(BoostListener boostListener) {
        this.boostListener = boostListener;
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setBoosting(boolean boosting) {
        // false does nothing: it neither clears the list nor stops anything.
        if (!boosting) return;
        runningApps.clear();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // null when no process runs
        int total = processes == null ? 0 : processes.size();
        for (int i = 0; i < total; i++) {
            for (String pkg : processes.get(i).pkgList) {
                // Every package of each process except this app is added, so a package that runs
                // in two processes appears twice.
                if (!pkg.equals(ownPackage)) runningApps.add(new RunningAppInfo(pkg));
            }
            boostListener.onProgress(i + 1, total, runningApps);
        }
        boostListener.onFinished();
    }

    public void finishBoost() {
        for (int i = 0; i < runningApps.size(); i++) {
            activityManager.killBackgroundProcesses(runningApps.get(i).packageName);
            // Progress is counted per list entry: with 3 entries the listener hears 1/3, 2/3 and
            // 3/3, then onStopped.
            stopListener.onProgress(i + 1, runningApps.size());
        }
        stopListener.onStopped();
    }
}
