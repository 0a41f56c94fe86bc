/*
 * Event type with no fields; its class alone is the message.
 */
package com.free.vpn.event;

public class TicketsHasUpdateEvent {
}
