/*
 * Runs ServerListRequestHandler.fetch, clears a static running flag when the fetch ends either
 * way, then tells the optional listener. The flag is shared by all instances, so isRunning
 * reflects any fetcher. start itself does not check the flag.
 */
package unnamed;

import android.content.Context;

/**
 * Fetches the server config again (same setting as ServerListRequestHandler); one fetch at a time.
 */
public class ConfigFetcher {
    private static boolean running;
    private final Context context;
    private OnFinishListener listener;

    public interface OnFinishListener {
        void onFinish();
    }

    public ConfigFetcher(Context context) {
        this.context = context;
    }

    public static boolean isRunning() {
        return running;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        ServerListRequestHandler.fetch(context, new VpnRequestHandler.ConnectCallback() {
            @Override
            public void onSuccess(Object result) {
                finish();
            }

            @Override
            public void onFailure() {
                finish();
            }
        });
    }

    private void finish() {
        // Cleared before the listener runs, so a listener may start another fetch.
        running = false;
        if (listener != null) {
            listener.onFinish();
        }
    }
}
