/*
 * Application-wide singleton that binds VpnStateService and registers as its state listener.
 * Screens call connect, disconnect or stopVpn, and the engine answers through stateChanged.
 * stateChanged maps engine and error states onto VpnState and passes them to a listener list that
 * is copied for each call. Flags bridge the gaps: pendingConnect replays a connect made before
 * binding, and stopping routes the final IDLE to onStopped and the stop callback. sessionUp
 * triggers onFinalizeConnection only after a session that actually connected.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;

import org.strongswan.android.logic.VpnStateService;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection hub of the old home and server screens. It drives the VPN engine (VpnStateService),
 * turns the engine's states into VpnState for its listeners, and holds the selected server and
 * the server config. getState is the screen state (setState may set it ahead of the engine);
 * isConnected/isConnecting/isServiceRunning read the engine.
 */
public class VpnManager implements ServiceConnection, VpnStateService.VpnStateListener {
    public static final int SOURCE_DEFAULT = 0;
    /**
     * The source values are only stored and returned here; callers decide what they mean.
     */
    public static final int SOURCE_RESTORED = 1;
    private static VpnManager instance;

    private final Context context;
    private final List<VpnStateListener> listeners = new ArrayList<>();
    private VpnStateService service;
    private VpnState state = VpnState.IDLE;
    private int serverSource = SOURCE_DEFAULT;
    private ServerInfo selectedServer;
    private ServerConfig serverConfig;
    private VpnRequestHandler.ConnectCallback stopCallback;
    private boolean pendingConnect, reconnecting, stopping, sessionUp;

    private VpnManager(Context context) {
        this.context = context;
        // Binding is asynchronous: service stays null until onServiceConnected, and every engine
        // query reports false meanwhile.
        context.bindService(new Intent(context, VpnStateService.class), this, Context.BIND_AUTO_CREATE);
    }

    /** One per application (a new Application, as in each test run, gets a new one). */
    public static synchronized VpnManager getInstance(Context context) {
        // Compared by identity with the application context, so any context of the same
        // application returns the same manager.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new VpnManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Null until getInstance has run. */
    public static VpnManager getCurrentInstance() {
        return instance;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((VpnStateService.LocalBinder) binder).getService();
        service.registerListener(this);
        // A connect made before binding finished is replayed here and goes through the same checks
        // as a fresh call.
        if (pendingConnect) {
            pendingConnect = false;
            connect();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Once the engine is gone, queries report false and the next connect waits for
        // onServiceConnected through pendingConnect.
        service = null;
    }

    public void addListener(VpnStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    private List<VpnStateListener> listeners() {
        // A copy, so a listener may add or remove listeners while being notified without breaking
        // the loop.
        return new ArrayList<>(listeners);
    }

    public VpnState getState() {
        return state;
    }

    /** Tells every listener at once, also when the state is unchanged. */
    public void setState(VpnState state) {
        this.state = state;
        for (VpnStateListener listener : listeners()) listener.onStateChanged(state);
    }

    private boolean engineIs(VpnStateService.State engineState) {
        return service != null && service.getState() == engineState;
    }

    public boolean isConnected() {
        return engineIs(VpnStateService.State.CONNECTED);
    }

    /** False for an attempt the engine has given up on (it stays CONNECTING with an error). */
    public boolean isConnecting() {
        return engineIs(VpnStateService.State.CONNECTING) && service.getErrorState() == VpnStateService.ErrorState.NO_ERROR;
    }

    public boolean isServiceRunning() {
        // True for every engine state except DISABLED, CONNECTING and DISCONNECTING included.
        return service != null && service.getState() != VpnStateService.State.DISABLED;
    }

    /** True from a connect made over a live tunnel until the engine is up again or gives up. */
    public boolean isReconnecting() {
        return reconnecting;
    }

    public int getServerSource() {
        return serverSource;
    }

    public void setServerSource(int serverSource) {
        this.serverSource = serverSource;
    }

    public ServerInfo getSelectedServer() {
        return selectedServer;
    }

    public void selectServer(ServerInfo server) {
        selectedServer = server;
        // Listeners hear the new server, null included, even when it equals the current one.
        for (VpnStateListener listener : listeners()) listener.onServerChanged(server);
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    /** The system's VPN consent screen, or null when consent was given. */
    public Intent getPrepareIntent() {
        return VpnService.prepare(context);
    }

    public void connect() {
        // Checks run in order. No server or profile gives onNoOp, missing consent gives
        // onPermissionRequired, and an unbound engine defers the call; only after that is the
        // engine started.
        if (selectedServer == null || selectedServer.profile == null) {
            for (VpnStateListener listener : listeners()) listener.onNoOp();
            return;
        }
        if (getPrepareIntent() != null) {
            for (VpnStateListener listener : listeners()) listener.onPermissionRequired();
            return;
        }
        if (service == null) {
            pendingConnect = true;
            return;
        }
        // Recorded before connecting, so screens can tell a server switch over a live tunnel from
        // a fresh connect. stateChanged clears it once the engine reaches CONNECTED, IDLE or an
        // error.
        reconnecting = service.getState() == VpnStateService.State.CONNECTED;
        // Listeners disable their connect button here, and nothing in this class enables it again.
        for (VpnStateListener listener : listeners()) listener.setButtonEnabled(false);
        service.connect(selectedServer.profile.data);
    }

    /**
     * Selects the server picked on the server screen. The home screen starts the connection when
     * that screen's broadcast (Analytics.sendOperation 107) arrives, so one pick connects once.
     */
    public void connect(ServerInfo server) {
        selectServer(server);
        for (VpnStateListener listener : listeners()) listener.onServerPrepared(server);
    }

    public void disconnect() {
        if (service != null) {
            service.disconnect();
        }
    }

    /** Stops the engine; listeners hear onStopped and callback onSuccess once it is off. */
    public void stopVpn(VpnRequestHandler.ConnectCallback callback) {
        // Both are set before disconnect, so the engine's final DISABLED report reaches onStopped
        // and the callback rather than onDisconnected.
        stopping = true;
        stopCallback = callback;
        disconnect();
    }

    /** Called by the home screen 30 s after CONNECTING with no newer state. */
    public void onConnectTimeout() {
        for (VpnStateListener listener : listeners()) listener.onCancelConnect();
        // The engine is not told to stop: listeners get onCancelConnect, then the FAIL state and
        // the failure dialog.
        fail(VpnState.FAIL);
    }

    /** Ends a finished session: the uptime count starts anew with the next one. */
    public void clearConnection() {
        AppPrefs.setConnectTime(context, 0);
        // Listeners receive the current server, which may be null.
        for (VpnStateListener listener : listeners()) listener.onServerReleased(selectedServer);
    }

    private void fail(VpnState failState) {
        setState(failState);
        for (VpnStateListener listener : listeners()) listener.onShowFailureDialog();
    }

    @Override
    public void stateChanged() {
        VpnStateService.State engineState = service.getState();
        VpnStateService.ErrorState error = service.getErrorState();
        // An error wins over the engine state. LOOKUP_FAILED and UNREACHABLE become NET_ERROR with
        // no dialog. GENERIC_ERROR becomes ERROR and any other error becomes FAIL, both with the
        // failure dialog.
        if (error != VpnStateService.ErrorState.NO_ERROR) {
            reconnecting = false;
            if (error == VpnStateService.ErrorState.LOOKUP_FAILED || error == VpnStateService.ErrorState.UNREACHABLE) {
                setState(VpnState.NET_ERROR);
            } else {
                fail(error == VpnStateService.ErrorState.GENERIC_ERROR ? VpnState.ERROR : VpnState.FAIL);
            }
        } else if (engineState == VpnStateService.State.CONNECTING) {
            setState(VpnState.CONNECTING);
        } else if (engineState == VpnStateService.State.CONNECTED) {
            reconnecting = false;
            sessionUp = true;
            setState(VpnState.CONNECTED);
        } else if (engineState == VpnStateService.State.DISCONNECTING) {
            setState(VpnState.DISCONNECT);
        } else {
            // Any remaining engine state, DISABLED among them, counts as stopped.
            reconnecting = false;
            setState(VpnState.IDLE);
            boolean stopped = stopping;
            VpnRequestHandler.ConnectCallback callback = stopCallback;
            // The flags are read and cleared before listeners run, so a stopVpn issued from a
            // listener starts a new stop rather than being wiped.
            stopping = false;
            stopCallback = null;
            for (VpnStateListener listener : listeners()) {
                if (stopped) listener.onStopped();
                else listener.onDisconnected();
            }
            if (callback != null) {
                callback.onSuccess(null);
            }
            // Example: CONNECTING, then CONNECTED, then DISABLED gives onDisconnected and
            // onFinalizeConnection, while CONNECTING then DISABLED without CONNECTED gives
            // onDisconnected only.
            if (sessionUp) {
                sessionUp = false;
                for (VpnStateListener listener : listeners()) listener.onFinalizeConnection();
            }
        }
    }
}
