/*
 * A started, unbound service: startConnect delivers the arguments, and onStartCommand turns them
 * into a profile that is either connected at once or parked until the engine binding arrives. Both
 * bindings are made in onCreate and released in onDestroy, where the tunnel is also torn down. The
 * attempt flag ties a connect request to the engine states that follow it, so a failure is
 * reported only after a request, and only once.
 */
package com.free.allconnect.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.free.allconnect.event.ConnectionFailedEvent;
import com.free.base.helper.util.Utils;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.strongswan.android.logic.VpnStateService;

import unnamed.VpnAppStore;

/**
 * Runs one VPN connection: builds the profile from the connect arguments and hands it to the
 * strongSwan engine (VpnStateService); stopping the service ends the tunnel. The engines' states
 * reach AllStateService through its listeners; this service writes its own start and stop reports
 * on the OpenVPN state board. Told first of each state change, it ends a failed attempt and posts
 * ConnectionFailedEvent.
 */
public class AllConnectService extends Service implements AllStateService.ConnectStateListener {
    private VpnStateService vpnService;
    private AllStateService stateService;
    /** A profile waiting for the engine binding. */
    private Bundle pendingProfile;
    /** True from a connect until CONNECTED or its failure. */
    private boolean attempt;

    private final ServiceConnection engineConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            vpnService = ((VpnStateService.LocalBinder) binder).getService();
            // Delivers a profile that arrived before the binding, then clears it so that a rebind
            // does not connect again.
            if (pendingProfile != null) {
                vpnService.connect(pendingProfile);
                pendingProfile = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later connect requests wait in pendingProfile until the engine binds again.
            vpnService = null;
        }
    };

    private final ServiceConnection stateConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            stateService = ((AllStateService.LocalBinder) binder).getService();
            // From here on every state change reaches stateChanged; changes made before this point
            // are not seen.
            stateService.registerListener(AllConnectService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stateService = null;
        }
    };

    public static void startConnect(Bundle args, String connectMode) {
        // Needs Utils.init to have run, because the intent is built from the application context.
        Intent intent = new Intent(Utils.getApp(), AllConnectService.class);
        intent.putExtra("bundle_args", args);
        intent.putExtra("connect_mode", connectMode);
        Utils.getApp().startService(intent);
    }

    /** Ends the connection and this service. */
    public static void stop(Context context) {
        context.stopService(new Intent(context, AllConnectService.class));
    }

    public static void stopConnect(Context context) {
        stop(context);
    }

    /** Drops the current tunnel before a new connection or ping round starts. */
    public static void startConnection(Context context) {
        stop(context);
    }

    /** A tap while connecting cancels the attempt. */
    public static void clickConnecting(Context context) {
        stop(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both bindings are asynchronous, so an early onStartCommand can find vpnService still
        // null; that case goes through pendingProfile.
        bindService(new Intent(this, VpnStateService.class), engineConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, AllStateService.class), stateConnection, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or missing arguments starts no connection but leaves the service running.
        Bundle args = intent == null ? null : intent.getBundleExtra("bundle_args");
        if (args != null) {
            // The profile is a copy of the arguments plus three keys: the host taken from
            // bundle_host, the connect mode and the list of excluded packages.
            Bundle profile = new Bundle(args);
            profile.putString("host", args.getString("bundle_host"));
            profile.putString("connect_mode", intent.getStringExtra("connect_mode"));
            profile.putStringArrayList("excluded_apps", new ArrayList<>(VpnAppStore.getInstance(this).getPackages()));
            attempt = true;
            // Reports the start on the OpenVPN board before the engine is involved.
            VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, ConnectionStatus.LEVEL_START);
            if (vpnService != null) {
                vpnService.connect(profile);
            } else {
                // Only the newest request is kept; a second start before the binding replaces the
                // first.
                pendingProfile = profile;
            }
        }
        // The service is not restarted after being killed, so a lost attempt is not replayed.
        return START_NOT_STICKY;
    }

    @Override
    public void stateChanged() {
        // Runs only once the state binding is up, because that is when this listener is
        // registered.
        AllStateService.ConnectState state = stateService.getState();
        if (state == AllStateService.ConnectState.CONNECTED) {
            attempt = false;
        } else if (attempt && (state == AllStateService.ConnectState.DISABLED || state == AllStateService.ConnectState.AUTH_ERROR)) {
            attempt = false;
            // an engine that stopped on an auth error still holds the attempt
            if (state == AllStateService.ConnectState.AUTH_ERROR && vpnService != null) {
                vpnService.disconnect();
            }
            EventBus.getDefault().post(new ConnectionFailedEvent());
        }
    }

    @Override
    public void onDestroy() {
        if (stateService != null) {
            // Unregistered before the disconnect below, so states that the disconnect causes are
            // not reported as a failed attempt.
            stateService.unregisterListener(this);
        }
        if (vpnService != null) {
            vpnService.disconnect();
        }
        // also ends an attempt that never reached the engine
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        // Unbinding lets the bound services stop if nothing else holds them.
        unbindService(engineConnection);
        unbindService(stateConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
