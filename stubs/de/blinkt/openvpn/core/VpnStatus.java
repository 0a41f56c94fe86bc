// Stand-in for ics-openvpn's VpnStatus (OpenVPN for Android engine, not on Maven): the state board
// the engine writes and listeners read. The engine side calls updateStateString.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {
    private static final List<StateListener> stateListeners = new ArrayList<>();

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public static synchronized void addStateListener(StateListener listener) {
        // ics-openvpn calls a new listener at once with the last state; this stub keeps none.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /** Tells every listener of a new engine state, on the caller's thread. */
    public static synchronized void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.updateState(state, msg, resId, level, null);
        }
    }
}
