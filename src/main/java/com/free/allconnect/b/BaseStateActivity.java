/*
 * Base activity that mirrors the connection state held by AllStateService. onCreate starts the
 * service and binds to it through the application context. When the binder arrives, the activity
 * registers as a listener, copies the state, then calls onServiceReady and stateChanged. Each
 * stateChanged re-reads the state, or uses DISABLED when no service is bound, and then calls
 * onConnectStateChanged; onDestroy unregisters the listener and unbinds.
 */
package com.free.allconnect.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.free.allconnect.service.AllStateService;
import com.free.base.BaseAppActivity;

import unnamed.ViewModelExtrasFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class BaseStateActivity extends BaseAppActivity implements AllStateService.ConnectStateListener {

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, which is why
     * stateChanged and onDestroy test it before use.
     */
    private AllStateService boundService;
    protected boolean serviceBound;

    /**
     * Stays DISABLED until the service connects, so isConnected returns false before then.
     */
    protected AllStateService.ConnectState connectState = AllStateService.ConnectState.DISABLED;
    private final ServiceConnection serviceConnection = new StateServiceConnection();

    public BaseStateActivity(int contentLayoutId) {
        super(contentLayoutId);
    }

    public class StateServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            boundService = ((AllStateService.LocalBinder) binder).getService();
            boundService.registerListener(BaseStateActivity.this);
            if (boundService != null) {
                connectState = boundService.getState();
            }
            // onServiceReady runs first, so subclass setup is finished before stateChanged fires
            // the first onConnectStateChanged.
            onServiceReady();
            stateChanged();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            boundService = null;
        }
    }

    public boolean isConnected() {
        return connectState == AllStateService.ConnectState.CONNECTED;
    }

    public abstract void onServiceReady();

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return ViewModelExtrasFactory.create(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AllStateService.start(this);
        // Bound on the application context, so the unbindService call in onDestroy must use that
        // same context to release this connection.
        getApplicationContext().bindService(new Intent(BaseStateActivity.this, AllStateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (boundService != null) {
            boundService.unregisterListener(this);
        }
        getApplicationContext().unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void stateChanged() {
        if (boundService != null) {
            connectState = boundService.getState();
        } else {
            connectState = AllStateService.ConnectState.DISABLED;
        }
        onConnectStateChanged();
    }

    public abstract void onConnectStateChanged();

}
