/*
 * Static helpers that log the home-open event and relay an operation code to the home screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class Analytics {

    public static void trackOpen(Context context) {
        com.free.base.analytics.Analytics.logEvent("HomeOpen");
    }

    /**
     * Sends the operation to the home screen as the in-app broadcast "handler_operation" (extra
     * "operation"); 107 there connects the server just picked.
     */
    public static void sendOperation(Context context, int operation) {
        // setPackage limits delivery to receivers in this app, so other apps never get the
        // operation.
        context.sendBroadcast(new Intent("handler_operation").putExtra("operation", operation)
                .setPackage(context.getPackageName()));
    }
}
