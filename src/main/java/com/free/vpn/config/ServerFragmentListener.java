/*
 * Callback contract for server-list fragments. Implementers supply only closeScreen, because a
 * server change closes the screen by default.
 */
package com.free.vpn.config;

/**
 * Host of the server-list fragments: told once a server is chosen, it closes the list.
 */
public interface ServerFragmentListener {
    void closeScreen();

    default void onServerChanged() {
        closeScreen();
    }
}
