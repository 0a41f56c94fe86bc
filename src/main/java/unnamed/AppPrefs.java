/*
 * Static accessors over the "app_prefs" file. Writes use apply, so they return before the value
 * reaches disk, but later reads in the same process already see it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class AppPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static long getConnectTime(Context context) {
        // 0 means no connect time has been stored.
        return prefs(context).getLong("connect_time", 0);
    }

    public static void setConnectTime(Context context, long time) {
        prefs(context).edit().putLong("connect_time", time).apply();
    }

    public static boolean isReportSent(Context context) {
        return prefs(context).getBoolean("report_sent", false);
    }

    public static void setReportSent(Context context, boolean sent) {
        prefs(context).edit().putBoolean("report_sent", sent).apply();
    }

    /** The last server list answer, or null when none was stored. */
    public static ServerConfig loadServerConfig(Context context) {
        String json = prefs(context).getString("server_config", null);
        // The JSON is parsed afresh on every call; a stored string that is not valid JSON makes
        // Gson throw.
        return json == null ? null : new Gson().fromJson(json, ServerConfig.class);
    }

    public static void saveServerConfig(Context context, String json) {
        prefs(context).edit().putString("server_config", json).apply();
    }

    /** The setting "server_list_url" (preference, else System property); empty means no fetch. */
    public static String getServerListUrl(Context context) {
        // A stored preference wins; the system property is used only when no preference exists.
        return prefs(context).getString("server_list_url", System.getProperty("server_list_url", ""));
    }
}
