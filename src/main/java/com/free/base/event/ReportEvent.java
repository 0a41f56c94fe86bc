/*
 * Has no fields; the event's type is its whole message.
 */
package com.free.base.event;

public class ReportEvent {
}
