// Stand-in for ics-openvpn's ConnectionStatus (OpenVPN for Android engine, not on Maven): the level of a state report.
package de.blinkt.openvpn.core;

/**
 * ics-openvpn also has LEVEL_NONETWORK, LEVEL_VPNPAUSED, LEVEL_AUTH_FAILED and UNKNOWN_LEVEL.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED,
    LEVEL_START,
    LEVEL_WAITING_FOR_USER_INPUT
}
