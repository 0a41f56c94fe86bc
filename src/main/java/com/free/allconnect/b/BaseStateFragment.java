/*
 * Base fragment that binds to AllStateService from onCreate through the application context and
 * keeps a copy of its connection state. When the binder arrives, it registers as a listener,
 * copies the state and calls onServiceReady. Unlike the activity base, it neither starts the
 * service nor calls stateChanged there, so onConnectStateChanged first fires on a later service
 * callback. Losing the service calls onServiceLost. clickSelectingVPN writes a state back into the
 * bound service, and startVpnConnection asks AllConnectService to connect.
 */
package com.free.allconnect.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService;
import com.free.base.BaseAppFragment;
import com.free.base.helper.util.Utils;

import unnamed.ViewModelExtrasFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class BaseStateFragment extends BaseAppFragment implements AllStateService.ConnectStateListener {

    protected AllStateService stateService;
    /**
     * DISABLED until the service connects, so isConnected is false before then.
     */
    protected AllStateService.ConnectState connectState = AllStateService.ConnectState.DISABLED;
    private final ServiceConnection serviceConnection = new FragmentStateServiceConnection();

    public class FragmentStateServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            stateService = ((AllStateService.LocalBinder) binder).getService();
            stateService.registerListener(BaseStateFragment.this);
            if (stateService != null) {
                connectState = stateService.getState();
            }
            // No stateChanged follows here, so a subclass that must draw the initial state should
            // do it in onServiceReady from connectState.
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Drops the reference; the next stateChanged then yields DISABLED.
            stateService = null;
            onServiceLost();
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return ViewModelExtrasFactory.create(this);
    }

    public boolean isConnected() {
        return connectState == AllStateService.ConnectState.CONNECTED;
    }

    public abstract void onServiceReady();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is read in onCreate, when the fragment is attached, and onDestroy reads it
        // again so that it unbinds from the same application context.
        Context applicationContext = getActivity().getApplicationContext();
        applicationContext.bindService(new Intent(applicationContext, AllStateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateService != null) {
            stateService.unregisterListener(this);
        }
        // Bound in onCreate whether or not the service has connected since.
        getActivity().getApplicationContext().unbindService(serviceConnection);
    }

    @Override
    public void stateChanged() {
        if (stateService != null) {
            connectState = stateService.getState();
        } else {
            connectState = AllStateService.ConnectState.DISABLED;
        }
        onConnectStateChanged();
    }

    public abstract void onConnectStateChanged();

    /**
     * Does nothing while unbound, for example before onServiceConnected or after
     * onServiceDisconnected.
     */
    public void clickSelectingVPN(AllStateService.ConnectState state) {
        if (stateService != null) {
            stateService.setState(state);
        }
    }

    public void startVpnConnection() {
        // Needs no bound service; it uses Utils.getApp() as the context instead of the fragment's
        // activity.
        AllConnectService.startConnection(Utils.getApp());
    }

}
