/*
 * Builds and shows a fresh AlertDialog on each show call. Cancel just closes it, and the
 * disconnect button calls the listener if one is set at click time.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import free.vpn.unblockwebsite.R;

/**
 * Asks before the VPN is disconnected; the listener hears the confirmation.
 */
public class DisconnectDialog {
    private final Activity activity;
    private Listener listener;

    public interface Listener {
        void onClickDisconnect();
    }

    public DisconnectDialog(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.disconnect_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.disconnect, (dialog, which) -> {
                    // The listener is read when the button is tapped, so a setListener made after
                    // show still takes effect.
                    if (listener != null) listener.onClickDisconnect();
                })
                .show();
    }
}
