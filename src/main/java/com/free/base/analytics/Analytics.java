/*
 * Each event becomes one debug log line prefixed with "event: ".
 */
package com.free.base.analytics;

import common.debug.log.LogUtil;

/**
 * Event log; no analytics service is bundled, so events go to the debug log.
 */
public class Analytics {

    public static void logEvent(String event) {
        LogUtil.d("event: " + event);
    }
}
