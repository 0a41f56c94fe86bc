/*
 * Tracks one VPN connection state for the app and fans it out to listeners, ConfigManager, a
 * notification and EventBus. State comes from four sources: OpenVPN status callbacks through
 * VpnStatus, strongSwan callbacks from a bound VpnStateService, direct setState calls and
 * SetConnectionStateEvent posts. Each source writes the shared pendingState field and then posts a
 * Callable to the main-thread handler, where CallableRunner applies it and runs the side effects
 * only when the state really changed. While CONNECTED, traffic callbacks keep the notification
 * text current; while not connected, a connectivity receiver reacts to network type changes.
 * onCreate sets up every registration and onDestroy removes them.
 */
package com.free.allconnect.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.traffic.TrafficManager;
import com.free.allconnect.event.CannotOpenTunEvent;
import com.free.allconnect.event.ConnectionEvent;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.event.SetConnectionStateEvent;
import com.free.base.bean.NotificationBaseParam;
import com.free.base.helper.util.NetworkUtils;
import com.free.base.helper.util.Utils;
import com.free.base.utils.NotificationHelper;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.ThreadMode;
import org.strongswan.android.logic.VpnStateService;

import free.vpn.unblockwebsite.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements four callback roles: OpenVPN state listener, strongSwan state listener,
 * Handler.Callback for the traffic refresh message, and traffic listener for speed and data
 * updates.
 */
public class AllStateService extends Service implements VpnStatus.StateListener, VpnStateService.VpnStateListener, Handler.Callback
        , TrafficManager.TrafficListener {
    /**
     * Filled by registerListener without duplicates and read on the main thread by CallableRunner,
     * which notifies AllConnectService instances before all other listeners.
     */
    private final List<ConnectStateListener> listeners = new ArrayList<>();
    private final IBinder binder = new LocalBinder();
    /**
     * Guards only the assignment of vpnStateService in the service connection callbacks; other
     * reads of the field do not take it.
     */
    private final Object serviceLock = new Object();
    private final ServiceConnection serviceConnection = new StateServiceConnection();
    /**
     * Created lazily in onCreate or onStartCommand and destroyed and nulled in onDestroy; holds
     * the country and extra text shown by the traffic notification.
     */
    public NotificationBaseParam notificationParam;

    private VpnStateService vpnStateService;
    private ConnectionStatus connectionStatus;

    /**
     * Each state source writes here, then posts a Callable; because this is one field, the
     * Callable applies whatever value was last written when it runs, not necessarily the one its
     * own source wrote.
     */
    private ConnectState pendingState;
    private ConnectState state = ConnectState.DISABLED;
    /**
     * Built without an explicit Looper, so it uses the thread that creates the service, the main
     * thread, and every state change is applied there in post order.
     */
    private Handler mainHandler = new Handler();
    /**
     * Routes messages to handleMessage on this service; TrafficManager is given it with message
     * code 9202.
     */
    private Handler messageHandler = new Handler(this);
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Reset to 0 when OpenVPN reports VPN_GENERATE_CONFIG and increased by one on each
     * RECONNECTING report.
     */
    private int reconnectCount;

    /**
     * Run when the state becomes DISABLED, so traffic updates stop reaching updateTraffic and the
     * notification is removed.
     */
    private void stopTrafficAndNotification() {
        TrafficManager.getInstance().removeListener(this);
        NotificationHelper.cancelNotification(this);
    }

    private void postStateUpdate(Callable<Boolean> callable) {
        mainHandler.post(new CallableRunner(callable));
    }

    /**
     * Null until the first connectivity broadcast, so that first broadcast only records the type;
     * it is updated only while the state is not CONNECTED.
     */
    private NetworkUtils.NetworkType lastNetworkType;

    private void registerNetworkReceiver() {
        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // Highest priority so this receiver is ordered first among receivers of the same
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * Builds the intent from the application context and starts a plain started service on every
     * API level, since both branches call startService.
     */
    public static void start(Context context) {
        Intent intent = new Intent(Utils.getApp(), AllStateService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void startTrafficMonitoring() {
        TrafficManager.getInstance().addListener(this);
    }

    private void unregisterNetworkReceiver() {
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
    }

    /**
     * Returns LocalBinder, so a client in the same process can call getService and then
     * registerListener or setState.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // strongSwan callbacks begin only after StateServiceConnection receives the binder and
        // registers this service as a listener.
        bindService(new Intent(this, VpnStateService.class), serviceConnection, BIND_AUTO_CREATE);
        VpnStatus.addStateListener(this);
        registerNetworkReceiver();
        // The code 9202 must match the case in handleMessage, otherwise TrafficManager's messages
        // are ignored.
        TrafficManager.getInstance().setHandler(messageHandler, 9202);
        TrafficManager.getInstance().refresh();
        EventBus.getDefault().register(this);
        if (notificationParam == null) {
            notificationParam = new NotificationBaseParam(this);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes each registration from onCreate and removes the foreground notification.
        unbindService(serviceConnection);
        super.onDestroy();
        VpnStatus.removeStateListener(this);
        if (vpnStateService != null) {
            vpnStateService.unregisterListener(this);
        }
        EventBus.getDefault().unregister(this);
        notificationParam.destroy();
        notificationParam = null;
        TrafficManager.getInstance().release();
        unregisterNetworkReceiver();
        stopForeground(true);
    }

    /**
     * Uses the current server, or the VIP server in regular mode, to update the notification's
     * country; nothing happens if that server is null or the service is already destroyed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        ServerBean bean = ConfigManager.getInstance().getCurrentServer();
        if (ConfigManager.getInstance().isRegularMode()) {
            bean = ConfigManager.getInstance().getCurrentVipServer();
        }

        if (bean != null && notificationParam != null) {
            notificationParam.updateParams(bean.getCountry(), bean.getCountryName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetConnectStateEvent(SetConnectionStateEvent event) {
        // Applied the same way as setState: stored in pendingState and applied later on the main
        // thread.
        if (event != null) {
            pendingState = event.connectState;
            postStateUpdate(new AllStateService.ApplyEventState());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (notificationParam == null) {
            notificationParam = new NotificationBaseParam(this);
        }

        // START_STICKY asks the system to recreate the service after it is killed;
        // notificationParam is recreated here if missing.
        return START_STICKY;
    }

    /**
     * show notification for state
     *
     * @param state state
     */
    private void showStateNotification(ConnectState state) {
        String title = null;
        switch (state) {
            case LOADING:
                title = getString(R.string.vpn_state_loading);
                break;
            case DISABLED:
                title = getString(R.string.vpn_state_default);
                break;
            case CONNECTING:
                title = getString(R.string.vpn_state_connecting);
                break;
            case CONNECTED:
                title = getString(R.string.vpn_state_connected);
                break;
            case TESTING:
                title = getString(R.string.vpn_state_testing);
                break;
            case DISCONNECTING:
                title = getString(R.string.vpn_state_disconnecting);
                break;
        }

        // DISABLED cancels the notification; SELECTING and AUTH_ERROR leave title null, so the
        // current notification is left unchanged for them.
        if (state == ConnectState.DISABLED) {
            NotificationHelper.cancelNotification(this);
        } else if (!TextUtils.isEmpty(title)) {
            NotificationHelper.showNotification(this, title);
        }
    }

    public void registerListener(ConnectStateListener listener) {
        // Duplicates are detected with equals, so registering the same listener twice has no
        // effect.
        if (listeners.indexOf(listener) == -1) {
            listeners.add(listener);
        }
    }

    /**
     * The change is applied asynchronously; getState called right after may still return the old
     * state.
     */
    public void setState(ConnectState pendingState) {
        this.pendingState = pendingState;
        postStateUpdate(new ApplyRequestedState());
    }

    /**
     * get state
     *
     * @return state
     */
    public ConnectState getState() {
        return state;
    }


    @Override
    public void setConnectedVPN(String uuid) {
    }

    /**
     * Maps strongSwan state to ConnectState, for example CONNECTING with AUTH_FAILED gives
     * AUTH_ERROR while CONNECTING with any other error gives DISABLED; for states not listed
     * pendingState keeps its previous value, yet the update is still posted.
     */
    @Override
    public void stateChanged() {
        if (vpnStateService != null) {
            VpnStateService.State state = vpnStateService.getState();
            VpnStateService.ErrorState error = vpnStateService.getErrorState();
            if (state == VpnStateService.State.CONNECTING && error != VpnStateService.ErrorState.NO_ERROR) {
                if (error == VpnStateService.ErrorState.AUTH_FAILED ||
                        error == VpnStateService.ErrorState.LOOKUP_FAILED ||
                        error == VpnStateService.ErrorState.PEER_AUTH_FAILED) {
                    pendingState = ConnectState.AUTH_ERROR;
                } else {
                    pendingState = ConnectState.DISABLED;
                }
            } else if (state == VpnStateService.State.DISABLED) {
                pendingState = ConnectState.DISABLED;
            } else if (state == VpnStateService.State.CONNECTING) {
                pendingState = ConnectState.CONNECTING;
            } else if (state == VpnStateService.State.CONNECTED) {
                pendingState = ConnectState.CONNECTED;
            }

            postStateUpdate(new ApplyStrongSwanState());
        }
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus connectionStatus, Intent intent) {
        // Keeps the last OpenVPN status; the switch below also reads it.
        this.connectionStatus = connectionStatus;

        if (TextUtils.equals(state,"VPN_GENERATE_CONFIG")) {
            reconnectCount = 0;
        } else if (TextUtils.equals(state, "RECONNECTING")) {
            reconnectCount++;
        }

        // A TUN open failure posts CannotOpenTunEvent, unlocks the connection, turns auto proxy
        // off and stops AllConnectService, and no state update is posted for this callback.
        if (!TextUtils.isEmpty(logmessage) && logmessage.contains("Cannot open TUN")) {
            EventBus.getDefault().post(new CannotOpenTunEvent());
            ConfigManager.getInstance().setConnectionLocked(false);
            ConfigManager.getInstance().setAutoProxyOn(false);
            AllConnectService.stop(this);
        } else {
            // Waiting for user input and both connecting phases all count as CONNECTING; statuses
            // not listed leave pendingState unchanged, but ApplyOpenVpnState is still posted.
            switch (connectionStatus) {
                case LEVEL_START:
                    pendingState = ConnectState.CONNECTING;
                    break;

                case LEVEL_CONNECTED:
                    pendingState = ConnectState.CONNECTED;
                    break;

                case LEVEL_WAITING_FOR_USER_INPUT:
                    pendingState = ConnectState.CONNECTING;
                    break;

                case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                    pendingState = ConnectState.CONNECTING;
                    break;

                case LEVEL_CONNECTING_SERVER_REPLIED:
                    pendingState = ConnectState.CONNECTING;
                    break;

                case LEVEL_NOTCONNECTED:
                    pendingState = ConnectState.DISABLED;
                    break;
            }

            postStateUpdate(new ApplyOpenVpnState());
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Message 9202 triggers a traffic refresh; returning false lets the Handler's own
        // handleMessage also run.
        try {
            switch (message.what) {
                case 9202:
                    TrafficManager.getInstance().refresh();
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void updateTraffic(String upData, String downData, String upSpeed, String downSpeed) {
        try {
            // Ignored unless CONNECTED, so late traffic callbacks after a disconnect do not
            // rebuild the notification.
            if (state == ConnectState.CONNECTED) {
                String title = getString(R.string.network_speed_and_data, upSpeed, downSpeed, upData, downData);

                ServerBean bean = ConfigManager.getInstance().getCurrentServer();
                if (ConfigManager.getInstance().isRegularMode()) {
                    bean = ConfigManager.getInstance().getCurrentVipServer();
                }

                // The country is updated only when the chosen server's country code differs from
                // the one already shown.
                if (bean != null && !TextUtils.equals(bean.getCountry(), notificationParam.getCountryCode())) {
                    notificationParam.updateParams(bean.getCountry(), bean.getCountryName());
                }

                notificationParam.setExtra(title);
                // Traffic updates repeat often, so they update the notification without sound or
                // vibration.
                notificationParam.setSoundAndVibrate(false);
                NotificationHelper.updateNotification(notificationParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * local binder
     */
    public class LocalBinder extends Binder {
        /**
         * Returns this service instance directly to clients in the same process.
         */
        public AllStateService getService() {
            return AllStateService.this;
        }
    }

    /**
     * state service connection
     */
    public class StateServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (serviceLock) {
                // The binder is cast to strongSwan's LocalBinder, so this connection only works
                // for VpnStateService.
                vpnStateService = ((VpnStateService.LocalBinder) service).getService();
            }
            // Registered after the field is set so stateChanged finds vpnStateService non-null
            // when called.
            vpnStateService.registerListener(AllStateService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (serviceLock) {
                vpnStateService = null;
            }
        }
    }

    public void unregisterListener(ConnectStateListener listener) {
        listeners.remove(listener);
    }

    public enum ConnectState {
        SELECTING, LOADING, DISABLED, CONNECTING, CONNECTED, TESTING, DISCONNECTING, AUTH_ERROR
    }

    public interface ConnectStateListener {
        void stateChanged();
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        private NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
                // Only reacts while not CONNECTED; for example Wi-Fi to mobile while DISABLED,
                // with the network up, calls handleNetworkChange, but the same switch while
                // CONNECTED is neither handled nor recorded.
                if (state != ConnectState.CONNECTED) {
                    if (lastNetworkType != null && lastNetworkType != type) {
                        if (NetworkUtils.isConnected()) {
                           NotificationHelper.handleNetworkChange(context);
                        }
                    }
                    lastNetworkType = type;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All four Apply classes share one rule: copy pendingState into state and return true only if
     * it differs, for example state CONNECTING with pendingState CONNECTING returns false and
     * nothing is notified.
     */
    public class ApplyRequestedState implements Callable<Boolean> {
        @Override
        public Boolean call() {
            if (state == pendingState) {
                return false;
            }

            state = pendingState;
            return true;
        }
    }

    public class ApplyEventState implements Callable<Boolean> {
        @Override
        public Boolean call() {
            if (state == pendingState) {
                return false;
            }

            state = pendingState;
            return true;
        }
    }

    public class ApplyOpenVpnState implements Callable<Boolean> {
        @Override
        public Boolean call() {
            if (state == pendingState) {
                return false;
            }
            state = pendingState;

            return true;
        }
    }

    public class ApplyStrongSwanState implements Callable<Boolean> {
        @Override
        public Boolean call() {
            if (state == pendingState) {
                return false;
            }
            state = pendingState;

            return true;
        }
    }

    /**
     * Runs a state Callable on the main thread and, only if it reports a change, performs all side
     * effects in a fixed order.
     */
    public class CallableRunner implements Runnable {
        final Callable callable;

        public CallableRunner(Callable callable) {
            this.callable = callable;
        }

        @Override
        public void run() {
            try {
                // An exception from the Callable or from any later step is printed, and the
                // remaining steps of this run are skipped.
                boolean changed = (Boolean) callable.call();
                if (changed) {
                    // AllConnectService listeners hear about the new state before traffic
                    // monitoring changes, before ConfigManager stores it and before any other
                    // listener.
                    for (ConnectStateListener listener : listeners) {
                        if (listener instanceof AllConnectService) {
                            listener.stateChanged();
                        }
                    }

                    if (state == ConnectState.CONNECTED) {
                        startTrafficMonitoring();
                        // On connect the end-time delay stamp is recorded, and on disconnect the
                        // start-time delay stamp; both use the wall clock in milliseconds.
                        ConfigManager.getInstance().setEndTimeDelay(System.currentTimeMillis());
                        TrafficManager.getInstance().onConnected();
                    }

                    if (state == ConnectState.DISABLED) {
                        stopTrafficAndNotification();
                        ConfigManager.getInstance().setStartTimeDelay(System.currentTimeMillis());
                        TrafficManager.getInstance().onDisconnected();
                    }

                    // Stored before the other listeners run, so they read the new state from
                    // ConfigManager too.
                    ConfigManager.getInstance().setConnectState(state);
                    for (ConnectStateListener listener : listeners) {
                        if (!(listener instanceof AllConnectService)) {
                            listener.stateChanged();
                        }
                    }

                    showStateNotification(state);
                    EventBus.getDefault().post(new ConnectionEvent(state));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
