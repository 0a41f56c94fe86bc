/*
 * Callbacks a home screen implements to follow a connection: state changes, server preparation,
 * change and release, permission requests, cancel, disconnect and stop, the failure dialog, and
 * the connect button's enabled state.
 */
package unnamed;

/**
 * What VpnManager tells the home screen.
 */
public interface VpnStateListener {
    void onStateChanged(VpnState state);

    void onServerPrepared(ServerInfo server);

    void onPermissionRequired();

    void onNoOp();

    void onCancelConnect();

    void onDisconnected();

    void onStopped();

    void onShowFailureDialog();

    void onFinalizeConnection();

    void setButtonEnabled(boolean enabled);

    void onServerChanged(ServerInfo server);

    void onServerReleased(ServerInfo server);
}
