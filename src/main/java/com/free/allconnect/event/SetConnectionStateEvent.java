/*
 * A mutable holder whose public state field is set after construction.
 */
package com.free.allconnect.event;

import com.free.allconnect.service.AllStateService;

public class SetConnectionStateEvent {
    public AllStateService.ConnectState connectState;
}
