/*
 * Carries one connection state, fixed when the event is built and never changed.
 */
package com.free.allconnect.event;

import com.free.allconnect.service.AllStateService;

public class ConnectionEvent {
    public final AllStateService.ConnectState connectState;

    public ConnectionEvent(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }
}
