/*
 * Holds only the package name that BoostManager later passes to killBackgroundProcesses.
 */
package unnamed;

/** A package found running by BoostManager. */
public class RunningAppInfo {
    public final String packageName;

    public RunningAppInfo(String packageName) {
        this.packageName = packageName;
    }
}
