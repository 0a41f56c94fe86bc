// Stand-in for strongSwan's VpnStateService (strongSwan Android frontend, not on Maven): a bound
// service that holds the IKEv2 engine's state. It carries no traffic: connect resolves the profile's
// "host" and reports CONNECTED, or stays CONNECTING with LOOKUP_FAILED until disconnected. Listeners hear of changes on the main looper.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * All state changes are posted to the main looper, and each connect or disconnect bumps mAttempt
 * so that a lookup from an older attempt is ignored when it finishes late; unlike strongSwan's
 * real service, no tunnel is ever built.
 */
public class VpnStateService extends Service {
    private final List<VpnStateListener> mListeners = new ArrayList<>();
    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    /** Counts connect/disconnect calls, so a lookup that finishes after a newer call is dropped. */
    private int mAttempt;

    public enum State {
        DISABLED, CONNECTING, CONNECTED, DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR, AUTH_FAILED, PEER_AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    /** Starts a connection to the profile's "host"; the outcome is reported through the listeners. */
    public void connect(Bundle profile) {
        final String host = profile == null ? null : profile.getString("host");
        mHandler.post(() -> {
            final int attempt = ++mAttempt;
            change(State.CONNECTING, ErrorState.NO_ERROR);
            new Thread(() -> {
                boolean found;
                try {
                    found = !TextUtils.isEmpty(host) && InetAddress.getByName(host) != null;
                } catch (UnknownHostException e) {
                    found = false;
                }
                final boolean resolved = found;
                mHandler.post(() -> {
                    if (attempt == mAttempt) {
                        change(resolved ? State.CONNECTED : State.CONNECTING,
                                resolved ? ErrorState.NO_ERROR : ErrorState.LOOKUP_FAILED);
                    }
                });
            }).start();
        });
    }

    public void disconnect() {
        mHandler.post(() -> {
            mAttempt++;
            change(State.DISCONNECTING, ErrorState.NO_ERROR);
            // DISCONNECTING is set and then replaced by DISABLED in the same step, so listeners
            // get two callbacks in a row.
            change(State.DISABLED, ErrorState.NO_ERROR);
        });
    }

    /** Runs on the main looper. */
    private void change(State state, ErrorState error) {
        mState = state;
        mError = error;
        for (VpnStateListener listener : new ArrayList<>(mListeners)) {
            listener.stateChanged();
        }
    }
}
