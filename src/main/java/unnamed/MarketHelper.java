/*
 * Static helpers that build intents and launch them through start, which turns a missing handler
 * app into a false return instead of a crash. openMarket uses that result to fall back from the
 * store app to the web listing. The other helpers ignore it, so a missing mail or share app does
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Store, mail and share intents, and the network check of the connect button.
 */
public class MarketHelper {
    public static void rateApp(Activity activity) {
        openMarket(activity, activity.getPackageName());
    }

    /**
     * Opens a http(s) URL as it is; a package name opens its store listing, in the web store when
     * no store app is there.
     */
    public static void openMarket(Context context, String urlOrPackage) {
        // Any string beginning with http, https included, opens as a web link.
        if (urlOrPackage.startsWith("http")) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(urlOrPackage)));
        } else if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + urlOrPackage)))) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + urlOrPackage)));
        }
    }

    public static void sendFeedback(Activity activity, String packageName, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + packageName);
        start(activity, intent);
    }

    public static void shareApp(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with no title lets the user pick the receiving app each time.
        start(activity, Intent.createChooser(intent, null));
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info and false, and a known but unconnected network also
        // gives false.
        return info != null && info.isConnected();
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
