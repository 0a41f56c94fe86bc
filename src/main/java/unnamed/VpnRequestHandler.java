/*
 * Base for an asynchronous request: a subclass implements start and reports progress through the
 * public callback field, which setCallback fills in. Every ConnectCallback hook is an empty
 * default, so a callback overrides only the outcomes it needs.
 */
package unnamed;

/**
 * An asynchronous request that reports through a ConnectCallback.
 */
public abstract class VpnRequestHandler {
    public ConnectCallback callback;

    public void setCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    public abstract void start();

    public abstract static class ConnectCallback {
        public void onStart() {
        }

        public void onSuccess(Object result) {
        }

        public void onFailure() {
        }

        public void onCancel() {
        }
    }
}
