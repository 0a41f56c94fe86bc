/*
 * Forwards process lifecycle events to MainApplication: ON_START calls onMoveToForceGround and
 * ON_STOP calls onMoveBackground. When a MethodCallsLogger is supplied, it must approve each call
 * first, which lets it refuse a repeat call for the same event.
 */
package free.vpn.unblockwebsite;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainApplication_LifecycleAdapter implements GeneratedAdapter {

    public final MainApplication app;

    public MainApplication_LifecycleAdapter(MainApplication app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = false;
        if (logger != null) hasLogger = true;

        // Neither target method listens for ON_ANY, so the any-event pass has nothing to call.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // The 1 passed to approveCall is the call-type value that the logger checks against.
            if (!hasLogger || logger.approveCall("onMoveToForceGround", 1)) {
                app.onMoveToForceGround();
            }
        }

        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveBackground", 1)) {
                app.onMoveBackground();
            }
        }
    }
}
