/*
 * The load and dismissal stages that AppOpenManager publishes through AppOpenObserver.
 */
package com.free.ads.openads;

public enum AppOpenState {
    LOADED,
    LOADING,
    LOAD_FAIL,
    DISMISS
}
