/*
 * Has no fields; AllConnectService posts it when a connect attempt ends in DISABLED or AUTH_ERROR.
 */
package com.free.allconnect.event;

public class ConnectionFailedEvent {
}
