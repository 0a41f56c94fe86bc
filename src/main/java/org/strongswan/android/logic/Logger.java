/*
 * One shared instance plus a static log call whose empty body ignores priority, tag and message.
 */
package org.strongswan.android.logic;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static final void log(int priority, String tag, String message) {
    }
}
