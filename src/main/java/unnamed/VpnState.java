/*
 * Seven connection states, from IDLE through the success and failure outcomes.
 */
package unnamed;

/**
 * Connection state of the old home screen, kept by VpnManager.
 */
public enum VpnState {
    IDLE, CONNECTING, CONNECTED, DISCONNECT, ERROR, FAIL, NET_ERROR
}
